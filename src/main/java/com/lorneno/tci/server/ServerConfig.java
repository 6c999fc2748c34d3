package com.lorneno.tci.server;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器配置。
 * 
 *
 */
public class ServerConfig {
	
	public static final String CLASS = "class";
	
	public static final String HOST = "host";

	public static final String PORT = "port";

	public static final String BACKLOG = "backlog";
	
	private Map properties = new HashMap();
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * The class property names the IServer implementation; the caller supplies the default.
	 */
	public String getClassName(String defaultValue){
		return getProperty(CLASS, defaultValue);
	}
	
	/**
	 * @return 服务器的Host
	 */
	public String getHost(String defaultValue) {
		return getProperty(HOST, defaultValue);
	}

	/**
	 * @return 服务器的端口。
	 */
	public int getPort(int defaultValue) {
		return getPropertyAsInt(PORT, defaultValue);
	}
	
	/**
	 * @return  最大挂在 连接的个数
	 */
	public int getBacklog(int defaultValue) {
		return getPropertyAsInt(BACKLOG, defaultValue);
	}
	
	/**
	 * @param name
	 * @param defaultValue
	 * @return 获得属性
	 */
	public String getProperty(String name, String defaultValue){
		// Only a missing key returns the default; an empty string is returned as it is.
		String value = (String) properties.get(name);
		if(value != null){
			return value;
		} else {
			return defaultValue;
		}
	}
	
	/**
	 * 设置属性
	 * @param name
	 * @param value
	 */
	public void setProperty(String name, String value){
		properties.put(name, value);
	}
	
	/**
	 * @param name
	 * @param defaultValue
	 * @return 获得属性
	 */
	public int getPropertyAsInt(String name, int defaultValue){
		String value = (String) properties.get(name);
		if(value == null){
			return defaultValue;
		} else {
			// A non-numeric value throws NumberFormatException instead of falling back to the
			// default.
			return Integer.parseInt(value);
		}
	}


	/**
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	

	/**
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return 全部属性
	 */
	public Map getProperties() {
		// Returns the live map, so changes made through it alter this configuration.
		return properties;
	}


}
