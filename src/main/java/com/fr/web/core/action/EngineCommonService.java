package com.fr.web.core.action;

/**
 * {@link PdfPrintService} under the name by which EngineModule registers it.
 */
public class EngineCommonService extends PdfPrintService {
}
