// Stand-in for OFBiz's service dispatcher: one per delegator, holding the local dispatchers
// registered under it by name.
package org.ofbiz.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ofbiz.core.entity.GenericDelegator;

public class ServiceDispatcher {
    private static final Map instances = new ConcurrentHashMap();

    private final Map localDispatchers = new ConcurrentHashMap();

    private ServiceDispatcher() {
    }

    public static ServiceDispatcher getInstance(String name, Object context, GenericDelegator delegator) {
        ServiceDispatcher dispatcher = (ServiceDispatcher) instances.get(delegator);
        if (dispatcher == null) {
            instances.putIfAbsent(delegator, new ServiceDispatcher());
            dispatcher = (ServiceDispatcher) instances.get(delegator);
        }
        return dispatcher;
    }

    void register(String name, LocalDispatcher dispatcher) {
        localDispatchers.put(name, dispatcher);
    }

    /**
     * Null when no dispatcher has that name.
     */
    public LocalDispatcher getLocalDispatcher(String name) {
        return name == null ? null : (LocalDispatcher) localDispatchers.get(name);
    }
}
