/*
 * Builds and caches objects described by files, with one ObjectFactory for each type string.
 * getObject picks the type's FactoryItem and asks the factory where the file for a project and
 * datagram lives under the repository's directory. It returns the cached object unless none is
 * stored yet or the file's modification time is newer, in which case the factory rebuilds it. The
 * shared default instance takes its directory from TCIConfig's xml_path and is given factories for
 * "tcp", "fml32" and "file_ftp" when the class initializes. getObject and registerFactory are
 * synchronized, which also guards the caches for each type.
 */
package com.lorneno.tci;

import com.lorneno.tci.def.TCPObjectFactory;
import com.lorneno.tci.file.FileDefObjectFactory;
import com.lorneno.tci.fml32.FML32ObjectFactory;
import com.lorneno.tci.log.TCILogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: TCI</p>
 * <p>Description: Object Repository </p>
 */
public class ObjectRepository {
  private final static TCILogger logger = TCILogger.getLogger(
      ObjectRepository.class);

  /**
   * This is built before the static block below, so TCIConfig is loaded first; the directory is
   * null when xml_path is absent or blank.
   */
  private static ObjectRepository defaultInstance = new ObjectRepository(
      TCIConfig.getInstance().getDirectoryPath());

  private Map types = new HashMap();

  private String dirPath = null;

  static {
    // 注册默认的各类型对象工厂
    defaultInstance.registerFactory("tcp", new TCPObjectFactory());
    defaultInstance.registerFactory("fml32", new FML32ObjectFactory());
    defaultInstance.registerFactory("file_ftp", new FileDefObjectFactory());
  }

  /**
   * This leaves the directory null, so AbstractObjectFactory.getFile resolves project folders
   * against the working directory.
   */
  public ObjectRepository() {
  }

  public ObjectRepository(String dirPath) {
    this.setDirectoryPath(dirPath);
  }

  public static ObjectRepository getDefault() {
    return defaultInstance;
  }

  public void setDirectoryPath(String dirPath) {
    this.dirPath = dirPath;
  }


  /**
   * 根据type,direction,projectName,datagramName获取一个对象
   * @param type String
   * @param direction String
   * @param projectName String
   * @param datagramName String
   * @throws TCIException
   * @return Object
   */
  public synchronized Object getObject(String type, String direction,
                                       String projectName, String datagramName) throws TCIException {
    FactoryItem factoryItem = (FactoryItem) this.types.get(type);
    if (factoryItem == null) {
      throw new TCIException("type has not registed : type=" + type);
    }
    return factoryItem.getObject(direction,projectName, datagramName);
  }

  /**
   * 按照type类型增加一个ObjectFactory
   * @param type String
   * @param factory ObjectFactory
   */
  public synchronized void registerFactory(String type, ObjectFactory factory) {
    // Registering a type again replaces its FactoryItem and so discards every cached object for
    // that type.
    if (type == null || type.length() == 0) {
      throw new IllegalArgumentException("type can't be null or empty");
    }
    if (factory == null) {
      throw new IllegalArgumentException("factory can't be null");
    }
    this.types.put(type, new FactoryItem(factory));
  }

  public static abstract class AbstractObjectFactory
  implements ObjectFactory{

  /**
   * Example: dirPath "cfg", project "p1", datagram "d1" and an extension of ".xml" give
   * cfg/p1/d1.xml. A null extension uses "d1" unchanged as the file name.
   */
  public File getFile(String dirPath, String projectName,
                                      String datagramName) throws TCIException {
    File projectDir = null;
    if (dirPath != null) {
      projectDir = new File(dirPath, projectName);
    }
    else {
      projectDir = new File(projectName);
    }
    File datagramFile = new File(projectDir,
                                 (getExtension() != null) ?
                                 (datagramName + getExtension()) : datagramName);
    return datagramFile;
  }

  protected abstract String getExtension();
}
  public static interface ObjectFactory {
    /**
     * 根据dirPath,projectName,datagramName获取文件
     * @param dirPath String
     * @param projectName String
     * @param datagramName String
     * @throws TCIException
     * @return File
     */
    public File getFile(String dirPath, String projectName, String datagramName) throws
        TCIException;

    /**
     * 根据Object文件创建对象
     * @param direction String
     * @param projectName String
     * @param datagramName String
     * @param file File
     * @throws TCIException
     * @return Object
     */
    public Object buildObject(String direction,String projectName, String datagramName, File
                              file) throws TCIException;
  }

  /**
   * A timestamp of -1 with a null object marks an entry that has never been built.
   */
  private static class CacheItem {
    public long timestamp = -1;
    public Object object = null;

    public CacheItem() {
    }

    public CacheItem(Object object, long timestamp) {
      this.object = object;
      this.timestamp = timestamp;
    }
  }

  /**
   * The class is non-static so it reads the repository's current dirPath on each call, and
   * setDirectoryPath takes effect on the next lookup.
   */
  private class FactoryItem {
    public ObjectFactory factory = null;
    public Map projects = new HashMap();

    public FactoryItem(ObjectFactory factory) {
      this.factory = factory;
    }

    /**
     * 获取对象
     *
     * @param direction String
     * @param projectName String
     * @param datagramName String
     * @return Object
     * @throws TCIException
     */
    public Object getObject(String direction,String projectName, String datagramName) throws TCIException {
      Map datagrams = (Map) this.projects.get(projectName);
      if (datagrams == null) {
        datagrams = new HashMap();
        this.projects.put(projectName, datagrams);
      }

      // File.lastModified returns 0 for a missing file. If a build succeeds while the file is
      // missing, the stored timestamp is 0 and the object stays cached until the file appears with
      // a later time.
      File file = this.factory.getFile(dirPath, projectName, datagramName);

      CacheItem cacheItem = (CacheItem) datagrams.get(datagramName);
      if (cacheItem == null) {
        cacheItem = new CacheItem();
        datagrams.put(datagramName, cacheItem);
      }

      // Example: a stored timestamp of 1000 and a file time of 2000 trigger a rebuild. A build
      // that returns null is repeated on every call, because the object stays null.
      if (cacheItem.object == null || cacheItem.timestamp < file.lastModified()) { // 需要重读文件构建对象
        // Stored after the build, so if buildObject throws, the cache item is unchanged and the next
        // call retries.
        long lastModified = file.lastModified();
        // Entries are keyed by project and datagram only. Direction reaches buildObject but not
        // the key, so a later call with another direction gets the cached object until the file
        // changes.
        cacheItem.object = factory.buildObject(direction,projectName, datagramName, file);
        cacheItem.timestamp = lastModified;
      }
      return cacheItem.object;

    }

  }


}
