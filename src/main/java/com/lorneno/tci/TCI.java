package com.lorneno.tci;

import com.lorneno.tci.log.TCILogger;

import java.util.Map;

/**
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口的入口 </p>
 */
public class TCI {

  private final static TCILogger logger = TCILogger.getLogger(TCI.class);

  private TCI() {

  }

  /**
   * 获取控制器的管理对象
   * @return ControllerManager
   */
  private static ControllerManager getControllerManager() {
    return ControllerManager.getInstance();
  }

  /**
   * 发送一个对象到第三方的指定地址,同步方式
   * @param type String
   * @param projectName String
   * @param datagramName String
   * @param request Object
   * @throws TCIException
   * @return Object
   */
  public static Object send(String type, String projectName,
                            String datagramName, Object request) throws
      TCIException {
  	logger.info("===>第三方通讯接口开始发送报文["+type+"]["+projectName+"]["+datagramName+"]");
    
    // A ClassCastException results if the controller registered for Send does not implement
    // ITCISendController.
    Object obj = ( (ITCISendController)
                  getControllerManager().getController(type,ITCIConstants.DIRECTION_SEND, projectName,
               datagramName)).send(request);
    
    // Logged only on success; an exception from send skips this line.
    logger.info("<===第三方通讯接口结束发送报文["+type+"]["+projectName+"]["+datagramName+"]");
    return obj;
  }


  /**
   * 从本地接收一个对象,并且处理后返回,同步方式
   * @param type String
   * @param projectName String
   * @param datagramName String
   * @param request Object
   * @throws TCIException
   * @return Object
   */
  public static Object receive(String type, String projectName,
                               String datagramName, Object request) throws
      TCIException {
    logger.info("<===第三方通讯接口开始接收报文["+type+"]["+projectName+"]["+datagramName+"]");
    
    
      // The controller registered for Receive must implement ITCIReceiveController, or this cast
      // throws.
      Object obj =((ITCIReceiveController)
        getControllerManager().getController(type,ITCIConstants.DIRECTION_RECEIVE,
                                             projectName,
                                             datagramName)).receive(request);
      
      logger.info("<===第三方通讯接口结束接收报文["+type+"]["+projectName+"]["+datagramName+"]");
      
      return obj;
  }

  /**
   * 按tcp类型发送一个对象到第三方的指定地址,同步方式
   * @param projectName String
   * @param datagramName String
   * @param request Map
   * @throws TCIException
   * @return Map
   */
  public static Map send(String projectName,
                            String datagramName, Map request) throws TCIException {
    // The result is cast to Map, so the tcp send controller must return a Map or null.
    return (Map) send("tcp", projectName,  datagramName, request);
  }

  /**
   * 按tcp类型从本地接收一个对象,并且处理后返回,同步方式
   * @param projectName String
   * @param datagramName String
   * @param request Object
   * @throws TCIException
   * @return Object
   */
  public static Object receive(String projectName,
                               String datagramName, Object request) throws
      TCIException {
      return receive("tcp", projectName,   datagramName, request);
  }
}
