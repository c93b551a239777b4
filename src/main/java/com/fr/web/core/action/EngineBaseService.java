package com.fr.web.core.action;

/**
 * {@link RegisterService} under the name by which EngineModule registers it.
 */
public class EngineBaseService extends RegisterService {
}
