package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.Send;
import com.lorneno.tci.def.SendDatagram;

public abstract class Sender {
	/**
	 * 同步发送String给服务器
	 * @param datagram
	 * @param buffer String  对于TCP或者WTC，是byte[]，对于其它类型，是报文的内容的字符串
	 * @return Object 同步发送接收到服务器的返回值
	 * @throws TCIException
	 */
	protected abstract Object syncSend(SendDatagram datagram,Object buffer)throws TCIException;
	
	/**
	 * 异步发送String给服务器
	 * @param datagram
	 * @param buffer
	 * @throws TCIException
	 */
	protected abstract void asyncSend(SendDatagram datagram,Object buffer)throws TCIException;
	
	/**
	 * Mode "request" is fire-and-forget and always returns null; only "request_response" returns
	 * the server reply.
	 */
	public Object send(SendDatagram datagram,Object buffer)throws TCIException{
		Send send = datagram.getSend();
		//异步模式
		if("request".equals(send.getMode())){
			asyncSend(datagram,buffer);
			return null;
		}
		//同步模式
		else if("request_response".equals(send.getMode()))
			return syncSend(datagram,buffer);
		else
			throw new TCIException("不支持的发送模式："+ send.getMode());
	}
}
