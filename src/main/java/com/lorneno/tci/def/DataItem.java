/*
 * Describes one derived value: fieldName picks an input field, mapName names the map that
 * translates it, and name is the key the result is stored under. Title and comment have setters
 * only in this class and no getters.
 */
package com.lorneno.tci.def;

/**
 * &lt;addition-data-set/&gt;中的一项:把字段field-name的值经过映射map-name转换后,以name放入结果
 */
public class DataItem {
    private String title;
    private String name;
    private String fieldName;
    private String mapName;
    private String comment;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
