package com.fr.web.core.action;

/**
 * {@link FrAppletAction} under the name by which EngineModule registers it.
 */
public class EngineMainService extends FrAppletAction {
}
