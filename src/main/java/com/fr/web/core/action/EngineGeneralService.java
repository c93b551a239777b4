package com.fr.web.core.action;

/**
 * {@link AppContentDownloadOP} under the name by which EngineModule registers it.
 */
public class EngineGeneralService extends AppContentDownloadOP {
}
