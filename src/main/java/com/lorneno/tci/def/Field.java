/*
 * Reuses every FileField attribute but carries its own Structure, created empty with the field.
 */
package com.lorneno.tci.def;

import com.lorneno.tci.file.def.FileField;

/**
 * 报文的字段,与文件的字段定义相同,只是结构体为报文的Structure
 */
public class Field extends FileField {
    private Structure structure = new Structure();

    public Structure getStructure() {
        return structure;
    }
}
