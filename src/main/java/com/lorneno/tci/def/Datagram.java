/*
 * Mutable datagram definition built by a loader: scalar attributes come through setters, while
 * complement, structure and body are created empty with the object and filled through their
 * getters. These three objects are never replaced, so every caller of getStructure or getBody sees
 * and changes the same instances.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

/**
 * 报文的定义:头部的结构,补齐方式,以及&lt;body/&gt;中按条件选择的子报文
 */
public class Datagram {
    private String name;
    private String type;
    private String templateType;
    private String description;
    private String projectName;
    private Complement complement = new Complement();
    private Structure structure = new Structure();
    /**
     * Keeps sub-datagrams in the order they were added.
     */
    private List body = new Vector();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Complement getComplement() {
        return complement;
    }

    public Structure getStructure() {
        return structure;
    }

    /**
     * DatagramItem的列表
     */
    public List getBody() {
        return body;
    }
}
