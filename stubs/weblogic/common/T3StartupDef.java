// Stand-in for WebLogic's startup-class interface: the application server calls startup once when it boots.
package weblogic.common;

import java.util.Hashtable;

public interface T3StartupDef {
    void setServices(T3ServicesDef services);

    String startup(String name, Hashtable args) throws Exception;
}
