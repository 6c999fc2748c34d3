// Stand-in for OFBiz's local dispatcher: made by the host under a name and a delegator, with the
// services it runs added by name. runAsync runs the service at once and drops its result.
package org.ofbiz.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ofbiz.core.entity.GenericDelegator;

public class LocalDispatcher {
    /**
     * A business service: computes its result Map from the context Map.
     */
    public interface Service {
        Map invoke(Map context) throws GenericServiceException;
    }

    private final Map services = new ConcurrentHashMap();

    public LocalDispatcher(String name, GenericDelegator delegator) {
        ServiceDispatcher.getInstance(name, null, delegator).register(name, this);
    }

    public void addService(String name, Service service) {
        services.put(name, service);
    }

    public Map runSync(String serviceName, Map context) throws GenericServiceException {
        return find(serviceName).invoke(context);
    }

    public void runAsync(String serviceName, Map context, boolean persist) throws GenericServiceException {
        // persist is ignored here; in OFBiz, true stores the job before running it.
        find(serviceName).invoke(context);
    }

    private Service find(String serviceName) throws GenericServiceException {
        Service service = serviceName == null ? null : (Service) services.get(serviceName);
        if (service == null) {
            throw new GenericServiceException("no such service: " + serviceName);
        }
        return service;
    }
}
