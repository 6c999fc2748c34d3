// Stand-in for WebLogic WTC's FML32 buffer: each field id holds a list of occurrences.
package weblogic.wtc.jatmi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypedFML32 implements TypedBuffer {
    private final Map fields = new HashMap();

    /**
     * Sets occurrence oc of the field, adding empty occurrences before it when needed; a null value
     * deletes the occurrence, as Fchg does in FML.
     */
    public void Fchg(int fieldId, int oc, Object value) throws Ferror {
        if (oc < 0) {
            throw new Ferror("bad occurrence " + oc + " of field " + fieldId);
        }
        List occurrences = (List) fields.get(new Integer(fieldId));
        if (value == null) {
            if (occurrences != null && oc < occurrences.size()) {
                occurrences.remove(oc);
            }
            return;
        }
        if (occurrences == null) {
            occurrences = new ArrayList();
            fields.put(new Integer(fieldId), occurrences);
        }
        while (occurrences.size() <= oc) {
            occurrences.add(null);
        }
        // Any Object is stored; FML32 rejects a value unlike the field's type.
        occurrences.set(oc, value);
    }

    public Object Fget(int fieldId, int oc) throws Ferror {
        List occurrences = (List) fields.get(new Integer(fieldId));
        if (occurrences == null || oc < 0 || oc >= occurrences.size()) {
            throw new Ferror("field " + fieldId + " occurrence " + oc + " not present");
        }
        return occurrences.get(oc);
    }

    public int Foccur(int fieldId) {
        List occurrences = (List) fields.get(new Integer(fieldId));
        return occurrences == null ? 0 : occurrences.size();
    }
}
