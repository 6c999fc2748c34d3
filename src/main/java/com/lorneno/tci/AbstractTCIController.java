/*
 * Stores the TCIControllerConfig passed to setConfig so concrete controllers can read it back. It
 * stays null until setConfig is called.
 */
package com.lorneno.tci;

/**
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口控制器的一个基类 </p>
 */

public abstract class AbstractTCIController
    implements ITCIController {
  /**
   * 保存配置对象
   */
  private TCIControllerConfig config = null;

  public TCIControllerConfig getConfig() {
    return config;
  }

  public void setConfig(TCIControllerConfig config) {
    this.config = config;
  }

}
