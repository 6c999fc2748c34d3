/*
 * Holds an ordered, mutable list of fields, filled and read directly through getFields.
 */
package com.lorneno.tci.file.def;

import java.util.ArrayList;
import java.util.List;

public class FileStructure {
    private List fields = new ArrayList();
    
    public FileStructure() {
        super();
    }

    public List getFields() {
        return this.fields;
    }

}
