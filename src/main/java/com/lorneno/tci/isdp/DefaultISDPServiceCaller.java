/*
 * Wraps the caller's data under the key "ProjectQuery" and unwraps the result from the same key.
 * The dispatcher is chosen by the delegator and dispatcher names in CallContext.
 */
package com.lorneno.tci.isdp;

import com.lorneno.tci.TCIException;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.service.LocalDispatcher;

/**
 * <p>ISDPServiceCaller默认缺省实现</p>
 */
public class DefaultISDPServiceCaller extends AbstractISDPServiceCaller {
    protected LocalDispatcher getDispatcher(CallContext ctx, Map data) throws TCIException {
        return findDispatcher(ctx.getDelegatorName(), ctx.getDispatcherName());
    }

    protected Map fetchOutputMap(Map srvOut) {
        if (srvOut != null) {
            // For output {"ProjectQuery": m} this returns m; a missing key gives null.
            return (Map) srvOut.get("ProjectQuery");
        }

        return null;
    }

    protected Map setupInputMap(Map data) {
        Map ctx = new HashMap();
        ctx.put("ProjectQuery", data);
        return ctx;
    }
}
