/*
 * Wraps the caller's data under the key "ProjectQuery" before choosing a dispatcher, and reads the
 * reply back from that same key. The dispatcher is not fixed by name: OfbizDispatcherManager picks
 * it from the wrapped map.
 */
package com.lorneno.tci.isdp.callers;

import com.lorneno.tci.isdp.AbstractISDPServiceCaller;
import com.lorneno.tci.isdp.CallContext;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.service.LocalDispatcher;

/**
 * 调用DSF服务的实体。
 * 
 *
 */
public class DSFServiceCaller extends AbstractISDPServiceCaller {


	protected LocalDispatcher getDispatcher(CallContext context, Map data) {
		// Wrapping comes first because OfbizDispatcherManager.getDispatcher reads the
		// "ProjectQuery" entry of the map it receives.
		Map in = setupInputMap(data);
		return OfbizDispatcherManager.getInstance().getDispatcher(in);
	}

	protected Map fetchOutputMap(Map map) {
		if (map != null) {
			return (Map) map.get("ProjectQuery");
		}
		return null;
	}

	/** 
	 * @see com.lorneno.tci.isdp.AbstractISDPServiceCaller#setupInputMap(java.util.Map)
	 */
	protected Map setupInputMap(Map map) {
		Map newMap = new HashMap();
		newMap.put("ProjectQuery", map);
		return newMap;
	}

}
