/*
 * Template for calling an OFBiz service by the name in CallContext. Both invoke methods first
 * build the service input with setupInputMap, then obtain a LocalDispatcher from getDispatcher and
 * run the service. The synchronous path passes the raw result through fetchOutputMap.
 * GenericServiceException becomes a TCIException naming the service. findDispatcher resolves a
 * dispatcher by delegator and dispatcher name for subclasses.
 */
package com.lorneno.tci.isdp;

import com.lorneno.tci.TCIException;

import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.service.GenericServiceException;
import org.ofbiz.core.service.LocalDispatcher;
import org.ofbiz.core.service.ServiceDispatcher;

/**
 * <p>ISDPServiceCaller抽象类</p>
 */
public abstract class AbstractISDPServiceCaller extends ISDPServiceCaller {
    public Map syncInvoke(CallContext ctx, Map data) throws TCIException {
        try {
            Map in = setupInputMap(data);
            // The input map is built before getDispatcher runs, so setupInputMap is called even if
            // the dispatcher lookup fails.
            Map out = getDispatcher(ctx, data).runSync(
                    ctx.getServiceName(), in);
            return fetchOutputMap(out);
        } catch (GenericServiceException e) {
            throw new TCIException("调用服务["
                    + ctx.getServiceName() + "]失败", e);
        }
    }

    public void asyncInvoke(CallContext ctx, Map data) throws TCIException {
        try {
            Map in = setupInputMap(data);
            // Returns as soon as the dispatcher accepts the call; no output is fetched.
            getDispatcher(ctx, data).runAsync(
                    ctx.getServiceName(), in, false);
        } catch (GenericServiceException e) {
            throw new TCIException("调用服务["
                    + ctx.getServiceName() + "]失败", e);
        }
    }

    /**
     * <p>
     * 设置调用服务所需的数据
     * </p>
     */
    protected abstract Map setupInputMap(Map data);

    /**
     * <p>
     * 从服务输出中抽取数据
     * </p>
     */
    protected abstract Map fetchOutputMap(Map srvOut);

    /**
     * <p>
     * 获取用来调用服务的Dispatcher
     * </p>
     */
    protected abstract LocalDispatcher getDispatcher(CallContext ctx, Map data) throws TCIException;

    /**
     * <p>
     * 得到指定名称的Dispatcher
     * </p>
     */
    protected LocalDispatcher findDispatcher(String delegatorName, String dispatcherName) throws TCIException {
        GenericDelegator delegator =
                GenericDelegator.getGenericDelegator(delegatorName);
        // A missing delegator is reported here as TCIException instead of failing later inside
        // ServiceDispatcher.
        if (delegator == null) {
            throw new TCIException("不能够得到名字为[" + delegatorName + "]的GenericDelegator");
        }

        ServiceDispatcher sd =
                ServiceDispatcher.getInstance(null, null, delegator);
        LocalDispatcher dispatcher = sd.getLocalDispatcher(dispatcherName);
        // The same check applies to an unknown dispatcher name.
        if (dispatcher == null) {
            throw new TCIException("不能够得到名字为[" + dispatcherName + "]的LocalDispatcher");
        }

        return dispatcher;
    }
}
