/*
 * Shutdown hook for WebLogic's T3 shutdown interface: shutdown stops the ServerManager singleton
 * and returns a status message, ignoring its parameter and context, and setServices keeps nothing.
 */
package com.lorneno.tci.server.weblogic;

import com.lorneno.tci.server.ServerManager;

import java.util.Hashtable;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3ShutdownDef;

public class ServerManagerShutdown implements T3ShutdownDef {

	/* (non-Javadoc)
	 * @see weblogic.common.T3ShutdownDef#setServices(weblogic.common.T3ServicesDef)
	 */
	public void setServices(T3ServicesDef services) {
		
	}

	/* (non-Javadoc)
	 * @see weblogic.common.T3ShutdownDef#shutdown(java.lang.String, java.util.Hashtable)
	 */
	public String shutdown(String param, Hashtable context) throws Exception {
		ServerManager.getInstance().stop();
		return "ServerManager shutdown successfully";
	}

}
