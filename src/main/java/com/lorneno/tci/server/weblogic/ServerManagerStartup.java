/*
 * Startup hook for WebLogic's T3 startup interface: startup logs a banner, starts the
 * ServerManager singleton and returns a status message, ignoring its parameter and context.
 * setServices keeps nothing, so the class holds no state beyond its logger.
 */
package com.lorneno.tci.server.weblogic;

import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.ServerManager;

import java.util.Hashtable;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

public class ServerManagerStartup implements T3StartupDef {

	private static final TCILogger logger = TCILogger.getLogger(ServerManagerStartup.class);
	
	/* (non-Javadoc)
	 * @see weblogic.common.T3StartupDef#startup(java.lang.String, java.util.Hashtable)
	 */
	public String startup(String param, Hashtable context) throws Exception {
		logger.info("-----------Server Socket Startup------------");
		logger.info("--------------------------------------------");
		logger.info("--------------------------------------------");
		// Any exception from start propagates to the caller of startup.
		ServerManager.getInstance().start();
		return "ServerSocketManager startup successfully";
	}

	/* (non-Javadoc)
	 * @see weblogic.common.T3StartupDef#setServices(weblogic.common.T3ServicesDef)
	 */
	public void setServices(T3ServicesDef services) {
	}

}
