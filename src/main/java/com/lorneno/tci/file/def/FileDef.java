/*
 * Mutable definition of one record file. Scalar attributes come through setters; complement,
 * structure, properties, map-set and addition-data-set are created empty with the object and never
 * replaced. A loader therefore fills them through the getters, and every later reader sees those
 * same instances. Nothing is checked here.
 */
package com.lorneno.tci.file.def;

import com.lorneno.tci.def.AdditionDataSet;
import com.lorneno.tci.def.Complement;
import com.lorneno.tci.def.MapSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of one record file: its structure, default complement, properties (ftp host, port,
 * user, directories...), map-set and addition-data-set.
 */
public class FileDef {
    private String name;
    private String direction;
    private String description;
    private Complement complement = new Complement();
    private FileStructure structure = new FileStructure();
    /**
     * String settings keyed by name; setProperty overwrites an earlier value with the same name.
     * getProperties returns this live map, so a change made through it is seen by every holder of
     * this definition.
     */
    private Map properties = new HashMap();
    private MapSet mapSet = new MapSet();
    private AdditionDataSet additionDataSet = new AdditionDataSet();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Complement getComplement() {
        return complement;
    }

    public FileStructure getStructure() {
        return structure;
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public MapSet getMapSet() {
        return mapSet;
    }

    public AdditionDataSet getAdditionDataSet() {
        return additionDataSet;
    }
}
