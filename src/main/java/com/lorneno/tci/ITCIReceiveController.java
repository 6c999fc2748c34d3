package com.lorneno.tci;

/**
 *
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口控制器的接收控制接口 </p>
 */

public interface ITCIReceiveController extends ITCIController {

  /**
   * 接收处理方法
   * @param obj Object
   * @return Object
   * @throws TCIException
   */
  public Object receive(Object obj)
      throws TCIException;

}
