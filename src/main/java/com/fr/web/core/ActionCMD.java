package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

/**
 * A command that works on the report session given by the sessionID.
 */
public interface ActionCMD extends RequestCMDReceiver {
}
