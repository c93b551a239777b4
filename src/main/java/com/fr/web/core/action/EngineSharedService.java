package com.fr.web.core.action;

/**
 * {@link FlashPrintAction2} under the name by which EngineModule registers it.
 */
public class EngineSharedService extends FlashPrintAction2 {
}
