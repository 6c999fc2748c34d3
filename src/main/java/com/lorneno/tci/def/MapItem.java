/*
 * Named translation table built as an ordered list of Entry objects, appended through the live
 * list that getEntries returns, and searched by a linear scan.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

/**
 * &lt;map-set/&gt;中的一个&lt;map/&gt;,由key到value的Entry组成
 */
public class MapItem {
    private String name;
    private String description;
    private List entries = new Vector();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Entry的列表
     */
    public List getEntries() {
        return entries;
    }

    /**
     * The value of the first entry whose key equals the given key, or null.
     */
    public String getValue(String key) {
        // key must not be null, since equals is called on it; an entry whose key is null simply
        // never matches. The cost grows with the number of entries.
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = (Entry) entries.get(i);
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
