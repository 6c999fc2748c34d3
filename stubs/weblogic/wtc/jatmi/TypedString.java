// Stand-in for WebLogic WTC's STRING buffer.
package weblogic.wtc.jatmi;

public class TypedString implements TypedBuffer {
    private final StringBuffer buffer;

    public TypedString(String value) {
        buffer = new StringBuffer(value);
    }

    public StringBuffer getStringBuffer() {
        return buffer;
    }
}
