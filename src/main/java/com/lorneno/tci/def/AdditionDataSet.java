/*
 * Keeps a lazily created list of DataItem objects and finds one by exact, case-sensitive name with
 * a linear scan, returning the first match or null.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

public class AdditionDataSet {
    private List items;

    public synchronized List getDataItems() {
        if (items == null) {
            items = new Vector();
        }
        return items;
    }

    public DataItem getDataItem(String name) {
        // Null or empty names are rejected up front, so looking up "" throws instead of returning
        // null.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name can't be null or empty -> " + name);
        }
        List list = getDataItems();
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            DataItem item = (DataItem) list.get(i);
            String n = item.getName();
            if (name.equals(n)) {
                return item;
            }
        }
        return null;
    }


}
