// Stand-in for WebLogic WTC's connection: calls the services registered with its factory.
// tpacall runs the service at once and drops its reply.
package weblogic.wtc.gwt;

import java.util.Map;

import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedBuffer;

/**
 * The flags argument is ignored here, and tpacall runs the service synchronously and returns
 * nothing, where WTC returns a call descriptor.
 */
public class TuxedoConnection {
    private final Map services;
    private boolean terminated = false;

    TuxedoConnection(Map services) {
        this.services = services;
    }

    public Reply tpcall(String serviceName, TypedBuffer data, int flags) throws TPException {
        return new Reply(find(serviceName).service(data));
    }

    public void tpacall(String serviceName, TypedBuffer data, int flags) throws TPException {
        find(serviceName).service(data);
    }

    public void tpterm() {
        terminated = true;
    }

    private TuxedoConnectionFactory.Service find(String serviceName) throws TPException {
        if (terminated) {
            throw new TPException("connection terminated");
        }
        TuxedoConnectionFactory.Service service =
                (TuxedoConnectionFactory.Service) services.get(serviceName);
        if (service == null) {
            throw new TPException("no such service: " + serviceName);
        }
        return service;
    }
}
