// Stand-in for WebLogic WTC's FML error.
package weblogic.wtc.jatmi;

public class Ferror extends Exception {
    private static final long serialVersionUID = 1L;

    public Ferror(String message) {
        super(message);
    }
}
