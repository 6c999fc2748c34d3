// Stand-in for WebLogic WTC's connection factory, bound in JNDI as tuxedo.services.TuxedoConnection.
// No Tuxedo domain here: the host registers each service by name, and calls reach it in this JVM.
package weblogic.wtc.gwt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedBuffer;

public class TuxedoConnectionFactory {
    /**
     * A Tuxedo service: answers a request buffer with a reply buffer, or fails with a TPException.
     */
    public interface Service {
        TypedBuffer service(TypedBuffer request) throws TPException;
    }

    private final Map services = new ConcurrentHashMap();

    public void registerService(String name, Service service) {
        services.put(name, service);
    }

    public TuxedoConnection getTuxedoConnection() throws TPException {
        return new TuxedoConnection(services);
    }
}
