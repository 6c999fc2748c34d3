// Stand-in for WebLogic's server services handle, given to startup and shutdown classes; the project uses none of it.
package weblogic.common;

public interface T3ServicesDef {
}
