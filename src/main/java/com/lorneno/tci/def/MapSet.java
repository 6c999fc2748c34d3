/*
 * Holds a lazily created list of MapItem objects and finds one by exact name, scanning in
 * insertion order so the first item with a matching name wins when names repeat.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

/**
 * 用来定义关联的Item的集合对象
 *
 */
public class MapSet {
    private List maps;

    public synchronized MapItem getMapItem(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name can't be null");
        }
        List list = getMaps();
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            MapItem item = (MapItem) list.get(i);
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Creates the Vector on first call under the instance lock, so every caller shares one list.
     */
    public synchronized List getMaps() {
        if (maps == null) {
            maps = new Vector();
        }
        return maps;
    }


}
