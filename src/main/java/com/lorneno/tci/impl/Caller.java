/*
 * Routes a call by its mode: "sync" returns the subclass's result map, "async" hands off and
 * returns null, and any other mode, null included, is a TCIException.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.Call;

import java.util.Map;

public abstract class Caller {
    public Map invoke(Call call, Object data) throws TCIException {
        if ("sync".equals(call.getMode())) {
            return syncInvoke(call, data);
        }
        if ("async".equals(call.getMode())) {
            asyncInvoke(call, data);
            return null;
        }
        throw new TCIException("接收报文定义错误，没有定义服务调用的模式");
    }

    protected abstract Map syncInvoke(Call call, Object data)
            throws TCIException;

    protected abstract void asyncInvoke(Call call, Object data)
            throws TCIException;
}
