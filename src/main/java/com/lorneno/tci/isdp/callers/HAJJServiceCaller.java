/*
 * Sends every call to a fixed dispatcher by passing "default" and "jjapp" to the inherited
 * findDispatcher, ignoring the context and data. The payload is wrapped and unwrapped under the
 * "ProjectQuery" key.
 */
package com.lorneno.tci.isdp.callers;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.isdp.AbstractISDPServiceCaller;
import com.lorneno.tci.isdp.CallContext;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.service.LocalDispatcher;

public class HAJJServiceCaller extends AbstractISDPServiceCaller {

	protected LocalDispatcher getDispatcher(CallContext context, Map in) throws TCIException {
		return findDispatcher("default", "jjapp");
	}

	protected Map fetchOutputMap(Map map) {
		// A null reply map yields null.
		if (map != null) {
			return (Map) map.get("ProjectQuery");
		}
		return null;
	}

	protected Map setupInputMap(Map map) {
		Map newMap = new HashMap();
		newMap.put("ProjectQuery", map);
		return newMap;
	}
}
