// Stand-in for WebLogic WTC's field table interface, implemented by the classes that name FML32 field ids.
package weblogic.wtc.jatmi;

public interface FldTbl {
}
