// Stand-in for WebLogic WTC's CARRAY buffer: raw bytes.
package weblogic.wtc.jatmi;

public class TypedCArray implements TypedBuffer {
    public byte[] carray;
}
