/*
 * Keeps one registry that maps a type, direction, project and datagram to a controller. It is
 * filled from tci-controllers.xml on the classpath when the class is first initialized. load
 * parses the file, registers every factory element before any controller element, and builds each
 * controller by reflection, giving it a TCIControllerConfig made from the element's attributes and
 * property children. getController finds the type's TypeItem, which returns a registered
 * controller or else asks the type's factory for one and caches it under the same keys. Every
 * public instance method is synchronized, so a reload swaps the whole map while lookups wait.
 */
package com.lorneno.tci;

import com.lorneno.tci.impl.config.ResourcesLoader;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.XMLHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Title: TCI</p>
 * <p>Description: 管理第三方通讯接口的发送/接收控制器的仓库,可以保存多个(也可交替)
 * 不同类型:例如tcp/wtc/fml32的控制器对象实例,也可以通过xml文件配置 </p>
 */
public class ControllerManager {

  private final static TCILogger logger = TCILogger.getLogger(
      ControllerManager.class);
  /**
   * 存放此类的唯一实例
   */
  private static ControllerManager instance = null;

  /**保存配置文件名字*/
  private final static String CONFIG_NAME = "tci-controllers.xml";
  static {
    // 初始化instance实例
    instance = new ControllerManager();
    try {
      instance.load();
    }
    catch (TCIException ex) {
      // Reaching here means load threw a TCIException, so the map is still the empty one the
      // constructor made. The instance exists anyway, and getController throws the
      // unsupported-type error for any type until something is registered.
      logger.fatal("tci-controllers.xml文件载入失败", ex);
    }
  }

  /**
   * 防止其它类实例化此类
   */
  private ControllerManager() {
  }

  /**
   * 获得此类的唯一实例
   * @return ControllerManager
   */
  public static ControllerManager getInstance() {
    // This is the instance built in the static block, and it is not null once the class has
    // initialized.
    return instance;
  }

  /**
   * 获得ITCIController对象实例
   *
   * 首先从缓存中查找,如果找到则返回,
   * 找不到则试图从创建一个
   *
   * @param type 类型
   * @param direction 方向
   * @param projectName 项目
   * @param datagramName 报文
   * @throws TCIException
   * @return ITCIController
   */
  public synchronized ITCIController getController(String type,
                                                   String direction,
                                                   String projectName,
                                                   String datagramName) throws
      TCIException {
    // An unknown type fails at once; no factory or other type is consulted.
    TypeItem typeItem = (TypeItem) types.get(type);
    if (typeItem == null) {
      throw new TCIException("不支持的类型[" + type + "]");
    }
    // Direction, project and datagram resolution, including the factory fallback and caching,
    // happens in TypeItem.getController.
    return typeItem.getController(direction, projectName, datagramName);
  }

  /**
   * 设置一个类型的控制器
   *
   * 在tci-controllers.xml中调用,指定datagram和用于处理此datagram的控制器
   *
   * @param type 类型
   * @param direction 方向
   * @param projectName 项目
   * @param datagramName 报文
   * @param controller ITCIController
   * @throws TCIException
   */
  public synchronized void setController(String type,
                                         String direction,
                                         String projectName,
                                         String datagramName,
                                         ITCIController controller) throws
      TCIException {
    // A controller can be registered before any factory for its type. The TypeItem then starts
    // without a factory, and setControllerFactory can add one later.
    TypeItem typeItem = (TypeItem) this.types.get(type);
    if (typeItem == null) {
      typeItem = new TypeItem(type, null);
      this.types.put(type, typeItem);
    }
    // Registering the same four keys again replaces the earlier controller.
    typeItem.setController(direction, projectName, datagramName, controller);
  }

  /**
   * 设置一个类型的控制器的工厂类
   *
   * 在tci-controllers.xml中调用,指定根据type可以获得创建controller的方法
   * 注意获得此controller的时候没有controller工厂方法,才会调用此controller的
   * 工厂类
   *
   * @param type String
   * @param factory ITCIControllerFactory
   */
  public synchronized void setControllerFactory(String type,
                                                ITCIControllerFactory factory) {
    TypeItem typeItem = (TypeItem) this.types.get(type);
    if (typeItem == null) {
      typeItem = new TypeItem(type, factory);
      this.types.put(type, typeItem);
    }
    else {
      // For an existing type only the factory is replaced and its registered controllers are kept,
      // so of two factory elements with the same type the later one wins.
      typeItem.setFactory(factory);
    }
  }

  /**
   * 从特定的配置文件中载入所有的报文的信息
   * @throws TCIException
   */
  public synchronized void load() throws TCIException {

    // A null stream fails here, before the current registry is touched.
    InputStream in = ResourcesLoader.getResources(CONFIG_NAME);
    if (in == null) {
      throw new TCIException("在classpath找不到文件:" + CONFIG_NAME);
    }

    // un-register all the controllers registed before; a failed load puts them back
    Map oldTypes = types;
    // Registrations that setController and setControllerFactory make during parsing land in this
    // fresh map. Because load holds the monitor, no lookup sees it half filled. After a successful
    // reload, controllers cached in the old map, including factory-made ones, are dropped.
    types = new HashMap();
    try {
      Document doc = XMLHelper.getDocument(in);
      Element element = doc.getDocumentElement();
      // 载入各个factory
      loadFactories(element);
      // 载入所有的controller
      loadControllers(element);
    }
    catch (TCIException ex) {
      // A TCIException puts the previous map back and is rethrown, so the caller learns the reload
      // failed while the old registrations stay usable.
      types = oldTypes;
      throw ex;
    }
  }

  /**
   * 载入element下面的所有children的controller对象配置
   * @param element Element
   * @throws TCIException
   */
  private void loadControllers(Element element) throws TCIException {
    // The element variable is reassigned to each controller and then to each of its property
    // elements, so every controller attribute must be read before the property loop starts.
    List controllerElements = XMLHelper.getElements(element, "controller");
    for (int i = 0; i < controllerElements.size(); i++) {
      element = (Element) controllerElements.get(i);
      TCIControllerConfig config = new TCIControllerConfig();
      // DOM getAttribute returns an empty string for a missing attribute, so an absent project,
      // datagram, direction, type or name becomes "" rather than null. For example, a missing
      // direction is stored as "" and TypeItem.setController then rejects it as an unsupported
      // direction.
      config.setProjectName(element.getAttribute("project"));
      config.setDatagramName(element.getAttribute("datagram"));
      config.setClassName(element.getAttribute("class"));
      config.setDirection(element.getAttribute("direction"));
      config.setType(element.getAttribute("type"));
      config.setName(element.getAttribute("name"));

      List properties = XMLHelper.getElements(element, "property");
      for (int j = 0; j < properties.size(); j++) {
        element = (Element) properties.get(j);
        config.setProperty(element.getAttribute("name"),
                           element.getAttribute("value"));
      }
      // Only class is checked here. An empty type is accepted and registered under the key "",
      // while direction is checked later by TypeItem.
      validateAttribute(config.getClassName(),
                        "<controller/>必须设置class属性");

      // newInstance rejects classes that do not implement ITCIController.
      ITCIController controller = (ITCIController) newInstance(config.
          getClassName(), ITCIController.class);
      // The config is attached before registration, so a controller found through the registry
      // already carries its XML settings.
      controller.setConfig(config);

      // A failure here, such as an unsupported direction, aborts the whole load, and the previous
      // registry is restored.
      setController(config.getType(),
                    config.getDirection(),
                    config.getProjectName(),
                    config.getDatagramName(),
                    controller);

    }
  }

  /**
   * 载入所有的factories
   * @param element Element
   * @throws TCIException
   */
  private void loadFactories(Element element) throws TCIException {
    // Factories are loaded first so their TypeItems exist before controllers of the same type are
    // added. Because each kind is collected separately, the order of factory and controller
    // elements in the file does not matter.
    List factoryElements = XMLHelper.getElements(element, "factory");
    for (int i = 0; i < factoryElements.size(); i++) {
      element = (Element) factoryElements.get(i);
      String className = element.getAttribute("class");
      String type = element.getAttribute("type");

      validateAttribute(className, "<factory/>必须设置class属性");
      validateAttribute(type, "<factory/>必须设置type属性");

      setControllerFactory(type,
                           (ITCIControllerFactory) newInstance(className,
          ITCIControllerFactory.class));
    }
  }

  /**
   * 验证字符串是否为NULL或者为空
   * @param str String
   * @param error String
   * @throws TCIException
   */
  private static void validateAttribute(String str, String error) throws
      TCIException {
    // Whitespace-only values count as empty, so class="  " fails with the given message.
    if (str == null || str.trim().length() == 0) {
      throw new TCIException("tci-controllers.xml文件配置错误:" + error);
    }
  }

  /**
   * 根据类名和接口名字创建一个对象
   * @param className String
   * @param interfaceClass Class
   * @throws TCIException
   * @return Object
   */
  private static Object newInstance(String className, Class interfaceClass) throws
      TCIException {
    try {
      // The single-argument Class.forName uses ControllerManager's own class loader, so configured
      // classes must be visible to it.
      Class clazz = Class.forName(className);
      // The interface check runs before instantiation, so a wrong class fails with a TCIException
      // and its constructor never runs.
      if (interfaceClass != null && !interfaceClass.isAssignableFrom(clazz)) {
        throw new TCIException(className + "必须实现(或者子类)" +
                               interfaceClass.getName());
      }
      // This needs an accessible no-argument constructor; abstract classes and interfaces end in
      // InstantiationException.
      return clazz.newInstance();
    }
    catch (ClassNotFoundException ex) {
      throw new TCIException("找不到class:" + className, ex);
    }
    catch (InstantiationException ex) {
      throw new TCIException("不能够[" + className + "]的实体", ex);
    }
    catch (IllegalAccessException ex) {
      throw new TCIException("不能够访问[" + className + "]的默认构造函数", ex);
    }
  }

  /**
   * 用于控制器对象的创建
   *
   * 创建控制器对象的类必须实现此接口,从而能够被放入到ControllerManager中
   *
   */
  public interface ITCIControllerFactory {
    /**
     * 根据方向(send/receive)创建一个对象实例
     * @param direction String
     * @return ITCIController
     * @throws TCIException
     */
    public ITCIController createController(String direction) throws TCIException;
  }

  /**
   * 保存类型与ITCIControllerFactory的mapping关系,
   * 在这里实现了对于相同类型的控制器放在一起
   *
   * 根据制定的类型调剂对应的controller,在这里是直接放在map里面,包括了方
   * 向,项目,报文的判断
   *
   * 首先查找cache,如果没有,从特定的tci-controller中查询,如果查不到,就调用factory
   *
   */
  private Map types = new HashMap();

  /**
   * Holds one type's factory and a three-level map: direction, then project name, then datagram
   * name, down to the controller.
   */
  private static class TypeItem {
    private String type;
    private ITCIControllerFactory factory;
    private Map directionMap = new HashMap(); //保存每一方向的发送/接收map

    public TypeItem(String type, ITCIControllerFactory factory) {
      this.type = type;
      this.factory = factory;
      // 放置初始化的对象,表示将会保存"发送","接收"和"file_ftp"三个方向的对象
      directionMap.put(ITCIConstants.DIRECTION_SEND, new HashMap());
      directionMap.put(ITCIConstants.DIRECTION_RECEIVE, new HashMap());
      directionMap.put(ITCIConstants.TYPE_FILE_FTP, new HashMap());

    }

    public ITCIControllerFactory getFactory() {
      return factory;
    }

    public void setFactory(ITCIControllerFactory factory) {
      this.factory = factory;
    }

    /**
     * 跟特定的参数再设置一个controler
     * @param direction String
     * @param projectName String
     * @param datagramName String
     * @param controller ITCIController
     * @throws TCIException
     */
    public void setController(String direction,
                              String projectName,
                              String datagramName,
                              ITCIController controller) throws TCIException {
      // An unknown direction throws instead of creating a new branch, which keeps the set of
      // directions fixed.
      Map map = (Map) directionMap.get(direction);
      if (map == null) {
        throw new TCIException("不支持的发送方向:" + direction);
      }
      // Project maps are created on demand, and a repeated datagram name overwrites the earlier
      // controller.
      Map datagrams = (Map) map.get(projectName);
      if (datagrams == null) {
        datagrams = new HashMap();
        map.put(projectName, datagrams);
      }
      datagrams.put(datagramName, controller);

    }

    /**
     * 根据特定的参数来获取controller对象
     *
     * 首先判断项目是否存在,存在则继续,否则则创建一个
     * 如果项目存在,查找是否存在此报文的controller,
     * 如果存在,则返回,否则创建一个
     *
     * @param direction String
     * @param projectName String
     * @param datagramName String
     * @throws TCIException
     * @return ITCIController
     *
     */
    public ITCIController getController(String direction,
                                        String projectName,
                                        String datagramName) throws
        TCIException {
      // 获取方向对应的map
      Map map = (Map) directionMap.get(direction);
      if (map == null) {
        throw new TCIException("不支持的发送方向:" + direction);
      }
      // 获取datagrams
      Map datagrams = (Map) map.get(projectName);
      // The project map is created and kept even if the lookup below ends in an exception, leaving
      // an empty entry behind.
      if (datagrams == null) {
        datagrams = new HashMap();
        map.put(projectName, datagrams);
      }

      ITCIController controller = (ITCIController) datagrams.get(datagramName);

      // A missing controller falls back to the factory. With no factory, the lookup fails with a
      // message naming all four keys.
      if (controller == null) {
        // 如果controller为null,根据获取的工厂类创建controler
        if (factory == null) {
          throw new TCIException("对于类型为[" + type + "],方向为[" + direction +
                                 "]的报文[" + projectName + "][" + datagramName +
                                 "]既没有设置默认的工厂,也没有在tci-controllers.xml中设置controller");
        }
        // The factory is told only the direction; project and datagram reach the controller
        // through the config set below.
        controller = factory.createController(direction);
        // 设置controller的默认配置参数
        TCIControllerConfig config = new TCIControllerConfig();
        config.setClassName(controller.getClass().getName());
        config.setDirection(direction);
        config.setName(null);
        config.setType(type);
        config.setProjectName(projectName);
        config.setDatagramName(datagramName);
        // The controller is then stored, so for each key combination the factory is called once,
        // until the next load replaces the registry.
        controller.setConfig(config);
        // 保存controller
        datagrams.put(datagramName, controller);
      }
      return controller;
    }

  }

}
