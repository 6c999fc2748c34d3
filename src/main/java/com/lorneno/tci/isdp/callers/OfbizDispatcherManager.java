/*
 * Picks an OFBiz LocalDispatcher for each request. The pipe-separated OLD_PROJECTS list is read
 * from /config.properties once, when the singleton is built. Each request then derives its
 * operation code through GetOperationCode. Codes in the list get the "agentmgr" dispatcher and all
 * others get "agentapp", both resolved on the "default" delegator. Missing configuration,
 * delegators or dispatchers are raised as the unchecked OfbizDispatcherManagerException.
 */
package com.lorneno.tci.isdp.callers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.service.LocalDispatcher;
import org.ofbiz.core.service.ServiceDispatcher;

/**
 * 获得Dispatcher，分为老业务和新业务
 * 
 *
 */
public class OfbizDispatcherManager {

	/**
	 * Key in config.properties whose value lists the operation codes, separated by '|', that are
	 * routed to agentmgr.
	 */
	private static final String OLD_PROJECTS = "OLD_PROJECTS";

	public static class OfbizDispatcherManagerException extends RuntimeException {

		/**
		 * 序列化版本号
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * @param message
		 * @param cause
		 */
		public OfbizDispatcherManagerException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * @param message
		 */
		public OfbizDispatcherManagerException(String message) {
			super(message);
		}

	}

	/**
	 * Double-checked lazy creation on a volatile field. If the constructor throws, no instance is
	 * stored, so the next call tries again.
	 */
	private static volatile OfbizDispatcherManager instance = null;

	public static OfbizDispatcherManager getInstance() {
		if (instance == null) {
			synchronized (OfbizDispatcherManager.class) {
				if (instance == null) {
					instance = new OfbizDispatcherManager();
				}
			}
		}
		return instance;
	}

	private Set oldProjects;

	/**
	 * Becomes false only when loadConfig throws during construction; getDispatcher checks it
	 * before using oldProjects.
	 */
	private boolean ok = true;

	private OfbizDispatcherManager() {
		try {
			loadConfig();
		} catch (OfbizDispatcherManagerException e) {
			ok = false;
			throw e;
		}
	}

	private GenericDelegator findGenericDelegator(String name) {
		GenericDelegator delegator = GenericDelegator.getGenericDelegator(name);
		if (delegator == null) {
			throw new OfbizDispatcherManagerException("不能够找到delegator => " + name);
		}
		return delegator;
	}

	/**
	 * 
	 * @param in
	 *            map里面的信息。SrcMessage信息
	 */
	public LocalDispatcher getDispatcher(Map in) {
		if (!ok) {
			throw new OfbizDispatcherManagerException("配置config.properties没有成功");
		}
		// Expects the map shape built by setupInputMap; a missing "ProjectQuery" entry passes
		// null, so GetOperationCode returns null.
		Map projectQuery = (Map) in.get("ProjectQuery");
		GenericDelegator delegator = findGenericDelegator("default");
		//获得OperationCode
		String operationCode = GetOperationCode.getOperationCode(delegator, projectQuery);
		// Example: with OLD_PROJECTS=A|B, code "A" selects agentmgr, while "C" or a null code
		// selects agentapp.
		if (oldProjects.contains(operationCode)) {
			return findDispatcher("agentmgr", "default");
		} else {
			return findDispatcher("agentapp", "default");
		}
	}

	private LocalDispatcher findDispatcher(String dispatcherName, String delegatorName) {
		GenericDelegator delegator = findGenericDelegator(delegatorName);
		// Gets the ServiceDispatcher for the delegator, then the local dispatcher registered under
		// the given name; null means none is registered under it.
		ServiceDispatcher serviceDispatcher = ServiceDispatcher.getInstance(null, null, delegator);
		LocalDispatcher dispatcher = serviceDispatcher.getLocalDispatcher(dispatcherName);
		if (dispatcher == null) {
			throw new OfbizDispatcherManagerException("可能是由于dispatcher所在的webapp还没有被load或者dispatcher的name不对，不能够找到 dispatcher => " + dispatcherName);
		}
		return dispatcher;
	}

	private void loadConfig() {
		Properties prop = new Properties();
		InputStream is = OfbizDispatcherManager.class.getResourceAsStream("/config.properties");
		if (is == null) {
			throw new OfbizDispatcherManagerException("不能够获得config.properties的输入流");
		} else {
			try {
				prop.load(is);
			} catch (IOException e) {
				throw new OfbizDispatcherManagerException("读取config.properties出现IOException", e);
			} finally {
				// The stream is closed whether or not load succeeded, and a failure to close is
				// ignored.
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		oldProjects = new HashSet();
		String value = prop.getProperty(OLD_PROJECTS);
		if (value == null) {
			throw new OfbizDispatcherManagerException("config.properties中没有配置" + OLD_PROJECTS);
		}
		// The '|' sits in a character class because on its own it is regex alternation; "X||Y"
		// adds an empty entry, and spaces around codes are kept.
		String[] projects = value.split("[|]");
		for (int i = 0; i < projects.length; i++) {
			oldProjects.add(projects[i]);
		}
		//线程安全的哈
		oldProjects = Collections.synchronizedSet(oldProjects);
	}

}
