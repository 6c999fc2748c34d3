/*
 * Loads tci.config from the classpath into one shared Properties when the class initializes, and
 * derives the debug flag and the xml_path directory from it. A missing file is logged and leaves
 * the properties empty. A read error is logged, and parsing continues with whatever was read.
 */
package com.lorneno.tci;

import com.lorneno.tci.impl.config.ResourcesLoader;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>Title: TCI</p>
 * <p>Description: 配置,包括对于所有数据类型进行处理的参数 </p>
 */
public class TCIConfig {
  private final static TCILogger logger = TCILogger.getLogger(TCIConfig.class);
  /**
   * PROP_XML_PATH names the same key that load reads for the directory path.
   */
  public static String PROP_ISDP_SERVICE_CALLER = "isdp_service_caller";
  public static String PROP_XML_PATH = "xml_path";
  /**  存放此类的唯一实例  */
  private static TCIConfig instance = null;
  private boolean debug = false;
  private String directoryPath;
  private Properties properties;

  static {
    // 初始化instance实例
    instance = new TCIConfig();
    instance.load();
  }

  /**
   * 防止其它类调用此方法实例化此类
   */
  private TCIConfig() {
  }

  /**
   * 方法getInstance.
   * @return TCIConfig
   */
  public static TCIConfig getInstance() {
    return instance;
  }

  /**
   * 加载配置文件
   */
  public void load() {
    properties = new Properties();
    InputStream in = ResourcesLoader.getResources("tci.config");
    if (in == null) {
      logger.fatal("在classpath下找不到文件:tci.config");
      // The early return skips the debug and directory updates, so a reload without the file keeps
      // their earlier values while the properties are already empty.
      return;
    }
    try {
      properties.load(in);
    } catch (IOException ex) {
      logger.error("载入tci.config文件的出现异常", ex);
    } finally {
      IOUtil.closeQuietly(in);
    }

    String debugStr = properties.getProperty("debug");
    if (debugStr == null || debugStr.trim().length() == 0) {
      this.debug = false;
    }
    else {
      // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" turn debug
      // off.
      this.debug = Boolean.valueOf(debugStr.trim()).booleanValue();
    }
    directoryPath = properties.getProperty("xml_path");
    // A blank value becomes null, while a non-blank value is kept untrimmed.
    if (directoryPath != null && directoryPath.trim().length() == 0) {
      directoryPath = null;
    }

  }

  /**
   * 获得一个配置文件信息
   *
   * @param propertyName String
   * @return String
   */
  public String getProperty(String propertyName) {
    return this.properties.getProperty(propertyName);
  }

  /**
   * 设置一个配置文件信息
   *
   * @param propertyName String
   * @param value String
   */
  public void setProperty(String propertyName, String value) {
    // Setting debug or xml_path here does not change the debug flag or directory path, which only
    // load derives.
    this.properties.setProperty(propertyName, value);
  }

  /**
   * debug的状态
   *
   * @return boolean
   */
  public boolean isDebug() {
    return debug;
  }

  /**
   * 设置输出debug信息
   * @param b boolean
   */
  public void setDebug(boolean b) {
    debug = b;
  }

  /**
   * 获取xml配置文件的地址目录
   *
   * @return String
   */
  public String getDirectoryPath() {
    return directoryPath;
  }
}
