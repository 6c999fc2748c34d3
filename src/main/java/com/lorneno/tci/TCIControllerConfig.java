/*
 * Plain mutable bean that a loader or a factory fills through its setters; code that builds the
 * controller reads type, direction, project, datagram and class name back through the getters. No
 * field is validated or defaulted, so an unset field reads as null.
 */
package com.lorneno.tci;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: TCI</p>
 * <p>Description: 控制器的配置信息,来自tci-controllers.xml的&lt;controller/&gt;或者由工厂创建时设置 </p>
 */
public class TCIControllerConfig {
  private String name;
  private String type;
  private String direction;
  private String projectName;
  private String datagramName;
  private String className;
  /**
   * Free-form name/value settings; calling setProperty again with the same name replaces the
   * earlier value, as HashMap.put does.
   */
  private Map properties = new HashMap();

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getDirection() {
    return direction;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getDatagramName() {
    return datagramName;
  }

  public void setDatagramName(String datagramName) {
    this.datagramName = datagramName;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }
}
