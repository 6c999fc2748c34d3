// Stand-in for WebLogic WTC's typed buffer: the data of a Tuxedo request or reply.
package weblogic.wtc.jatmi;

public interface TypedBuffer {
}
