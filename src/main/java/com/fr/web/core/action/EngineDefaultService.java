package com.fr.web.core.action;

/**
 * {@link DemoPageService} under the name by which EngineModule registers it.
 */
public class EngineDefaultService extends DemoPageService {
}
