/*
 * Handles one received TCP byte buffer. It loads the receive datagram named by the controller
 * config, parses the bytes into a map, removes the reserved "__bytes__" entry, and invokes the
 * datagram's call with that map. In "async" call mode it returns an empty array. In "sync" mode it
 * serializes the returned map with the named send datagram and appends the bytes of the first
 * matching sub-datagram to form the reply. Each stage is logged.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCIReceiveController;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.DatagramItem;
import com.lorneno.tci.def.ReceiveDatagram;
import com.lorneno.tci.def.SendDatagram;
import com.lorneno.tci.expression.TCIExpression;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.Validate;

import java.util.List;
import java.util.Map;

/**
 * 字节的处理
 * 字节转换的职责，交由byteconverter
 * 1、同步还是异步
 * 2、同步情况下，是否有Datagram（即是否是响应的报文）
 */
public class TCPReceiveController extends AbstractTCIController implements ITCIReceiveController {
	private static final TCILogger logger = TCILogger.getLogger(TCPReceiveController.class);
	/**
	 * The reply for async calls. Returning zero bytes means no response data is produced.
	 */
	private static final byte[] NULL_BYTES = new byte[0];
	
	/**
	 * @return Object , (3).1如果是异步调用，那么，这个方法返回的是空的字节数组、也就是byte[0] (3).2如果是同步调用，那么，返回的是响应报文(以及其子报文)的字节
	 */
	public Object receive(Object buffer) throws TCIException {
		// Any input that is not a byte[] fails here, before anything is logged or parsed.
		Validate.assertTrue(buffer instanceof byte[], "buffer必须是byte[]类型");
		//(1) 输出接收的log信息
		logReceiveBuffer((byte[])buffer);
		//(2)根据报文的定义，生成Map，调用ofbiz服务的参数
		ReceiveDatagram datagram = TCPControllerHelper.getReceiveDatagram(
						getConfig().getProjectName(),getConfig().getDatagramName());	
		if(datagram == null)
			throw new TCIException("不能够找到发送报文的定义："+getConfig().getProjectName()+","+ getConfig().getDatagramName());
		
		// An empty buffer yields an empty map without any conversion.
		Map map = TCPControllerHelper.toMapForTCP(datagram,(byte[])buffer,getCharsetName());  
		
		//(3) 从map中删除被保留的字节数组的Key
		TCPControllerHelper.removeKeys(map);
		
		//(4)输出Log信息
		logToMap(map);
		
		//(5)把Map发送到ofbiz处理	
		if(datagram.getCall() == null){
			// This check runs only after parsing and logging, so a datagram without a call still
			// has its map logged.
			throw new TCIException("接收报文没有定义<call/>，错误的报文："+getConfig().getProjectName()+","+ getConfig().getDatagramName());
		}
		Caller caller = TCPControllerHelper.getCaller(datagram);
		// The map returned by the call is the input for every reply conversion below.
		Map out = caller.invoke(datagram.getCall(),map);
				
		//(6)输出接收报文处理ofbiz服务之后的返回数据
		logReturnMap(out);

		//(7.1)异步调用的处理
		if("async".equals(datagram.getCall().getMode()))
			return handleAsyncCall(datagram,out);
		//(7.2)同步调用的处理
		else if("sync".equals(datagram.getCall().getMode()))
			return handleSyncCall(datagram,out);
		else
			throw new TCIException("不支持的调用模式："+datagram.getCall().getMode()+"，错误的报文："+getConfig().getProjectName()+","+ getConfig().getDatagramName());
	}
	
	/**
	 * 异步调用模式
	 * @param datagram
	 * @param out
	 * @return
	 */
	private byte[] handleAsyncCall(ReceiveDatagram datagram, Map out){
		logger.info("接收报文："+getConfig().getDatagramName() +" ,因为是异步调用，所以，返回空的字节数组" );
		return NULL_BYTES;
	}
	
	/**
	 * 同步模式，主要处理发送的子报文
	 * @param datagram
	 * @param data
	 * @return
	 */
	private byte[] handleSyncCall(ReceiveDatagram datagram, Map data) throws TCIException{
		//取得回送的报文定义	
		String sendDatagramName = datagram.getCall().getSendDatagramName();
		if(sendDatagramName == null || sendDatagramName.length() ==0)
			throw new TCIException("在接收报文中定义了<call/>为sync模式，那么，必须定义发送报文，错误的报文："+getConfig().getProjectName()+","+ getConfig().getDatagramName());
		
		// The reply datagram is always looked up in the config's project, whereas sub-datagram
		// items may name their own project.
		SendDatagram sendDatagram = TCPControllerHelper.getSendDatagram(getConfig().getProjectName(),sendDatagramName);
		if(sendDatagram == null)
			throw new TCIException("不能够找到发送报文："+sendDatagramName);

		//整个的接收报文所对应的发送子报文
		byte[] buffer = TCPControllerHelper.toByteBuffer(sendDatagram,data);
		
		//处理发送报文中的子报文
		byte[] subBuffer = handleSubdatagrams(datagram,data);
		// subBuffer is null when no item list exists or no item matched. The reply then consists
		// only of the main datagram's bytes.
		if(subBuffer != null && subBuffer.length > 0){
			buffer = TCPControllerHelper.joinArray(buffer,subBuffer);
		}
		
		// The reply bytes are decoded with the platform default charset for logging only.
		logger.info("接收报文："+getConfig().getDatagramName() +" ,同步调用后，根据返回的Map生成的字节数组长度为："+ buffer.length + " ,数据为："+ new String(buffer));
		return buffer;
	}

	/**
	 * 处理接收报文中<call/>中定义的发送子报文
	 * @param datagram
	 * @param data
	 * @return
	 */
	private byte[] handleSubdatagrams(ReceiveDatagram datagram, Map data) throws TCIException{
		List subdatagrams = datagram.getCall().getSubdatagrams();
		if(subdatagrams == null || subdatagrams.isEmpty()) return null;
		String datagramName = null;
		String projectName = null;
		for(int i=0;i< subdatagrams.size();++i){
			DatagramItem item = (DatagramItem)subdatagrams.get(i);
			// The rule matches the body selection used in conversion: the first item whose
			// condition is null, empty or true against the returned map is used.
			if(item.getCondition() == null || item.getCondition().length() == 0 || TCIExpression.eval(item.getCondition(),data)){
				datagramName = item.getDatagramName();
				if(datagramName == null ||  datagramName.length() == 0)
					throw new TCIException("在报文中的<call/>中定义了子报文，但是，子报文的名字没有设置或者设置为空：报文：" 
										+datagram.getName());
				projectName = item.getProjectName();
				break;
			}
		}
		
		if(datagramName == null)  return null;
		// An item without a project name falls back to the config's project.
		if(projectName == null || projectName.length() == 0) projectName = getConfig().getProjectName();
		
		SendDatagram subDatagram = TCPControllerHelper.getSendDatagram(projectName,datagramName);
		if(subDatagram == null)
			throw new TCIException("不能够找到发送报文："+ projectName+","+datagramName);
			
		// Converted with the same returned map as the main reply datagram.
		return TCPControllerHelper.toByteBuffer(subDatagram,data);
	}
	
	//TODO 取得字符串编码
	private String getCharsetName(){
		// Returns null, which is passed to toMapForTCP as the charset name.
		return null;
	}
	
	/**
     * 输出接收报文的日志
     * @param buffer
     */
	private void logReceiveBuffer(byte[] buffer) {
		// An empty or null buffer is logged as length 0 without decoding.
		if(buffer == null || buffer.length == 0){
			logger.info("接收报文："+ getConfig().getDatagramName() + "  ,接收的buffer的长度：0");
			return;
		}
		
		logger.info("接收报文："+ getConfig().getDatagramName() +"  ,接收的buffer的长度："+ buffer.length +" ,数据为："+ new String(buffer));
	}
	

	 /**
     * 记录根据报文定义生成的，最终给ofbiz服务的Map的值
     * @param map 最终给ofbiz服务的Map
     */
	private void logToMap(Map map) {
		logger.info("接收报文："+ getConfig().getDatagramName() + "  ,根据报文定义生成的Map(即调用ofbiz服务的Map)："+ map);
	}
	
    /**
     * 记录调用服务返回的Map
     * @param map 输出的Map
     */
	private void logReturnMap(Map map) {
		logger.info("接收报文："+ getConfig().getDatagramName() 
				+" ,调用服务后返回的Map的数据："+ map);
	}
}
