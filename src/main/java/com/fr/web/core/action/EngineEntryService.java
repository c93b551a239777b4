package com.fr.web.core.action;

/**
 * {@link FrViewService} under the name by which EngineModule registers it.
 */
public class EngineEntryService extends FrViewService {
}
