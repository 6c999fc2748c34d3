// Stand-in for WebLogic WTC's reply of a tpcall.
package weblogic.wtc.jatmi;

public class Reply {
    private final TypedBuffer replyBuffer;

    public Reply(TypedBuffer replyBuffer) {
        this.replyBuffer = replyBuffer;
    }

    public TypedBuffer getReplyBuffer() {
        return replyBuffer;
    }
}
