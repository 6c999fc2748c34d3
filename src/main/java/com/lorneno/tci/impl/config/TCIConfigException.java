/*
 * Unchecked exception whose message puts the config file name before the detail; one constructor
 * also keeps the cause.
 */
package com.lorneno.tci.impl.config;

public class TCIConfigException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TCIConfigException(String configName, String message, Throwable ex) {
        super("读取配置文件：" + configName + "的时候出现异常，" + message, ex);
    }

    public TCIConfigException(String configName, String message) {
        super("读取配置文件：" + configName + "的时候出现异常，" + message);
    }
}
