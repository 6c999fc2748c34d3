/*
 * Holds three strings (a condition expression, a datagram name and a project name) that are set
 * through setters after the no-argument constructor, with no validation, so each may stay null.
 */
package com.lorneno.tci.def;

public class DatagramItem {
    private String condition; //条件表达式
    private String  datagramName; //报文名称
    private String projectName; //应用名称

    public DatagramItem() {
    }
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDatagramName() {
        return datagramName;
    }

    public void setDatagramName(String datagramName) {
        this.datagramName = datagramName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

}
