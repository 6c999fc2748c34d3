/*
 * Opens a classpath resource by name, prefixing "/" so that "tci.config" resolves from the
 * classpath root; returns null when absent.
 */
package com.lorneno.tci.impl.config;

import java.io.InputStream;

/**
 * <p>加载资源文件的工具类</p>
 */
public class ResourcesLoader {
    /**
     * 使用本类作为加载器获取资源
     */
    public static InputStream getResources(String filename) {
        return ResourcesLoader.class.getResourceAsStream("/" + filename);
    }
}
