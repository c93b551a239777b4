package com.fr.web.core.action;

import com.fr.web.core.reserve.ExportECService;

/**
 * {@link ExportECService} under the name by which EngineModule registers it.
 */
public class EngineAuxiliaryService extends ExportECService {
}
