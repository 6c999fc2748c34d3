// Stand-in for OFBiz's entity delegator: rows live in memory, added by the host with create.
// A delegator made with the constructor is found by getGenericDelegator under its name.
package org.ofbiz.core.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GenericDelegator {
    private static final Map delegators = new ConcurrentHashMap();

    private final List rows = new ArrayList();

    public GenericDelegator(String delegatorName) {
        delegators.put(delegatorName, this);
    }

    /**
     * Null when no delegator has that name.
     */
    public static GenericDelegator getGenericDelegator(String delegatorName) {
        // An unknown name gives null in this stub, unlike OFBiz, which builds and caches a
        // delegator of that name.
        return delegatorName == null ? null : (GenericDelegator) delegators.get(delegatorName);
    }

    public synchronized GenericValue create(String entityName, Map fields) {
        GenericValue value = new GenericValue(entityName, fields);
        rows.add(value);
        return value;
    }

    public synchronized List findByAnd(String entityName, Map fields) throws GenericEntityException {
        List result = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            GenericValue row = (GenericValue) rows.get(i);
            if (row.matches(entityName, fields)) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The given fields are taken as the whole primary key: null when no row has them, an error when
     * several do.
     */
    public GenericValue findByPrimaryKey(String entityName, Map fields) throws GenericEntityException {
        for (Iterator it = fields.values().iterator(); it.hasNext();) {
            if (it.next() == null) {
                throw new GenericEntityException("null primary key field for " + entityName);
            }
        }
        List found = findByAnd(entityName, fields);
        if (found.size() > 1) {
            throw new GenericEntityException("more than one " + entityName + " with key " + fields);
        }
        return found.isEmpty() ? null : (GenericValue) found.get(0);
    }
}
