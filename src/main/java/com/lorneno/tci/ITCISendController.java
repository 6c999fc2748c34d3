package com.lorneno.tci;

/**
 *
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口控制器的发送控制接口 </p>
 */

public interface ITCISendController extends ITCIController {

  /**
   * 发送处理方法
   * @param obj Object
   * @return Object
   * @throws TCIException
   */
  public Object send(Object obj) throws TCIException;

}
