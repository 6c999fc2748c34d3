// Stand-in for OFBiz's entity row: an entity name and its field values.
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GenericValue {
    private final String entityName;
    private final Map fields;

    GenericValue(String entityName, Map fields) {
        this.entityName = entityName;
        this.fields = new HashMap(fields);
    }

    public String getString(String name) {
        // An unknown field gives null here; OFBiz throws IllegalArgumentException.
        return (String) fields.get(name);
    }

    boolean matches(String entityName, Map condition) {
        if (!this.entityName.equals(entityName)) {
            return false;
        }
        for (Iterator it = condition.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = fields.get(entry.getKey());
            if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
}
