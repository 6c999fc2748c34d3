// Stand-in for WebLogic WTC's error for a service that ran and failed.
package weblogic.wtc.jatmi;

public class TPReplyException extends TPException {
    private static final long serialVersionUID = 1L;

    public TPReplyException(String message) {
        super(message);
    }
}
