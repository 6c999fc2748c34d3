/*
 * Runs a Call through the ISDPServiceCaller instance, building a CallContext from the call's
 * service, delegator and dispatcher names plus the datagram's name and project name. Caller.invoke
 * picks syncInvoke or asyncInvoke, and each builds its context with the matching mode string.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.Call;
import com.lorneno.tci.def.ReceiveDatagram;
import com.lorneno.tci.isdp.CallContext;
import com.lorneno.tci.isdp.ISDPServiceCaller;

import java.util.Map;

public class OfbizCaller extends Caller {
    private ReceiveDatagram datagram = null;

    public OfbizCaller(ReceiveDatagram datagram) {
        this.datagram = datagram;
    }

    protected void asyncInvoke(Call call, Object data) throws TCIException {
        CallContext context = createCallContext(call, "async");
        // The data must be a Map, or the cast throws ClassCastException before the service is
        // reached.
        ISDPServiceCaller.getInstance().asyncInvoke(context, (Map) data);
    }

    protected Map syncInvoke(Call call, Object data) throws TCIException {
        CallContext context = createCallContext(call, "sync");
        return ISDPServiceCaller.getInstance().syncInvoke(context,
                (Map) data);
    }

    private CallContext createCallContext(Call call, String mode) {
        CallContext context = new CallContext();
        // The type is the fixed string "tcp" for every context this caller builds.
        context.setType("tcp");
        context.setMode(mode);
        context.setServiceName(call.getServiceName());
        context.setDelegatorName(call.getDelegatorName());
        context.setDispatcherName(call.getDispatcherName());
        context.setDatagramName(this.datagram.getName());
        context.setProjectName(this.datagram.getProjectName());

        return context;
    }
}
