package com.lorneno.tci.impl;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.ReceiveDatagram;
import com.lorneno.tci.def.Send;
import com.lorneno.tci.def.SendDatagram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TCPControllerHelper {
	private static final byte[] NULL_BYTES = new byte[0];
	private TCPControllerHelper(){
		//helper
	}
	
	/**
	 * 从对象库中取得发送报文的定义
	 * @param projectName
	 * @param datagramName
	 * @return  SendDatagram
	 * @throws TCIException
	 */
	public static SendDatagram getSendDatagram(String projectName, 
											   String datagramName)
			 throws TCIException {
		// Lookups are always in the "tcp" namespace, so send datagrams are found only if
		// registered there.
		return (SendDatagram)ObjectRepository.getDefault().getObject("tcp","Send",projectName,datagramName);
	}
	
	/**
	 * 从对象库中取得接收报文的定义
	 * @param projectName
	 * @param datagramName
	 * @return  ReceiveDatagram
	 * @throws TCIException
	 */
	public static ReceiveDatagram getReceiveDatagram(String projectName,
													 String datagramName)
			throws TCIException {
		return (ReceiveDatagram)ObjectRepository.getDefault().getObject("tcp","Receive",projectName,datagramName);
	}
		
	/**
	 * TCP专有的SendDatagram的Map转换成ByteBuffer(byte[])
	 * @param datagram
	 * @param data
	 * @return  byte[]
	 * @throws TCIException
	 */
	public static byte[] toByteBuffer(SendDatagram datagram, Map data) throws TCIException{
		// A null map is replaced so that every non-constant field resolves to null and encodes as
		// zero bytes.
		if(data == null) data = Collections.EMPTY_MAP;
		SendByteConverter converter = new SendByteConverter();
		return converter.toBuffer(datagram,data);
	}
	
	/**
     * TCP协议专用的， 最后传递给ofbiz服务的Map
     * @param datagram
     * @param buffer 
     * @return Map
     */
	public static Map toMapForTCP(ReceiveDatagram datagram,byte[] buffer,String charsetName) throws TCIException {
		//数据为空
		if(buffer == null || buffer.length == 0) return new HashMap(); 
		ReceiveByteConverter converter = new ReceiveByteConverter();
		
		return converter.toMap(datagram,buffer,charsetName);
	}
	
	/**
	 * 调用ofbiz服务
	 * @param datagram
	 * @return  Caller
	 */
	public static Caller getCaller(ReceiveDatagram datagram){
		return new OfbizCaller(datagram);
	}
	
	/**
	 * 发送标准处理
	 * @param send
	 * @return  Sender
	 */
	public static Sender getSender(Send send) throws TCIException{
		//TCP发送
		if("tcp".equals(send.getType())){
			return new TCPSender();
		}
		//WTC发送
		else if("wtc".equals(send.getType())){
			return new WTCSender();
		}
		else
			throw new TCIException("不支持的Send类型:"+send.getType());
	}
	
	/**
	 * 把两个数组连接在一起
	 * @param bytes1
	 * @param bytes2
	 * @return
	 */
	public static byte[] joinArray(byte[] bytes1, byte[] bytes2){
		// Either input may be null and is treated as empty; the result is always a new array.
		if(bytes1 == null)
			bytes1 = NULL_BYTES;
		if(bytes2 == null)
			bytes2 = NULL_BYTES;
		byte[] bytes = new byte[bytes1.length + bytes2.length];
		System.arraycopy(bytes1, 0, bytes, 0, bytes1.length);
		System.arraycopy(bytes2, 0, bytes, bytes1.length, bytes2.length);
		return bytes;
	}
	
	/**
	 * 把生成的map中的__bytes__去除，
	 * @param data
	 * @throws TCIException
	 */
	public static void removeKeys(Map data) throws TCIException {
		if(data == null)  return;
		// The "__bytes__" key is always removed; a non-byte[] value under it means caller data
		// used the reserved key and is rejected.
		Object obj =  data.remove("__bytes__");
		if(obj == null)   return;
		if(!(obj instanceof byte[])) 
			throw new TCIException("使用了被保留的Key：__bytes__");
	}
}
