/*
 * Creates a TCP controller for a direction name. "Send" yields a sending controller and "Receive"
 * a receiving one. Any other string, including null, throws TCIException.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.ControllerManager;
import com.lorneno.tci.ITCIController;
import com.lorneno.tci.TCIException;

public class TCPControllerFactory implements ControllerManager.ITCIControllerFactory {
	public ITCIController createController(String direction) throws TCIException {
		//发送控制器
		if("Send".equals(direction))
			return new TCPSendController();
		//接收控制器
		else if("Receive".equals(direction))
			return new TCPReceiveController();
		else
			throw new TCIException("不支持的方向类型["+ direction + "]");
	}

}
