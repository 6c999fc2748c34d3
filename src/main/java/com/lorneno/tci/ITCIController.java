package com.lorneno.tci;

/**
 *
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口控制器的控制接口 </p>
 */

public interface ITCIController {

  /**
   * 获取控制器配置的信息
   * @return TCIControllerConfig
   */
  public TCIControllerConfig getConfig();

  /**
   * 设置控制器的配置信息
   * @param config TCIControllerConfig
   */
  public void setConfig(TCIControllerConfig config);

}
