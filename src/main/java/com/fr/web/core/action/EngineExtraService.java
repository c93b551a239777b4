package com.fr.web.core.action;

/**
 * {@link EmailWidgetService} under the name by which EngineModule registers it.
 */
public class EngineExtraService extends EmailWidgetService {
}
