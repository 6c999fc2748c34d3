// Stand-in for WebLogic's shutdown-class interface: the application server calls shutdown once when it stops.
package weblogic.common;

import java.util.Hashtable;

public interface T3ShutdownDef {
    void setServices(T3ServicesDef services);

    String shutdown(String name, Hashtable args) throws Exception;
}
