package com.fr.web.core.action;

/**
 * {@link RootActionDispatcher} under the name by which EngineModule registers it.
 */
public class EngineCoreService extends RootActionDispatcher {
}
