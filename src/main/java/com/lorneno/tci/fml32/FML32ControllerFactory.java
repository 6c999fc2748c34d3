/*
 * Maps a direction string to a new FML32 controller: exactly "Send" gives a send controller and
 * exactly "Receive" a receive controller; matching is case-sensitive, and any other value, null
 * included, raises TCIException.
 */
package com.lorneno.tci.fml32;

import com.lorneno.tci.ControllerManager;
import com.lorneno.tci.ITCIController;
import com.lorneno.tci.TCIException;

public class FML32ControllerFactory implements ControllerManager.ITCIControllerFactory {

	/**
	 * 创建一个FML32控制器
	 * @param direction 方向,Send或者Receive
	 * @return 创建好的控制器
	 */
	public ITCIController createController(String direction)
			throws TCIException {
		if("Send".equals(direction)){
			return new FML32SendController();
		}
		if("Receive".equals(direction)){
			return new FML32ReceiveController();
		}
		throw new TCIException("不支持的发送方向["+direction+"]");
		
	}

}
