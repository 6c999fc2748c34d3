/*
 * Handles an incoming TypedFML32 buffer: it converts the buffer to a Map using the project's
 * Receive definition, calls the service named in the receiver's settings through
 * ISDPServiceCaller, and converts the result into a reply buffer using a Send definition.
 * Definitions come from the default ObjectRepository under the type "fml32", keyed by direction,
 * project and datagram name.
 */
package com.lorneno.tci.fml32;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCIReceiveController;
import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.fml32.def.FML32Def;
import com.lorneno.tci.isdp.CallContext;
import com.lorneno.tci.isdp.ISDPServiceCaller;

import java.util.HashMap;
import java.util.Map;

import weblogic.wtc.jatmi.TypedFML32;

public class FML32ReceiveController extends AbstractTCIController implements
		ITCIReceiveController {

	public Object receive(Object obj) throws TCIException {
		if(!(obj instanceof TypedFML32)){
			throw new TCIException("接收参数的类型必须是:TypedFML32,现在的为:"+obj.getClass());
		}
		
		FML32Def inFMLDef=getFML32Def("Receive",getConfig().getProjectName(),getConfig().getDatagramName());
		FML32Converter converter=new FML32Converter();
		
		//将TypedFML32转换为Map,作为服务调用微粒的参数
		Map serviceIn=converter.toMap(inFMLDef,(TypedFML32)obj);
		
		//准备参数
		CallContext cc=new CallContext();
		// Every setting except the project and datagram names comes from the service-caller part
		// of the Receive definition.
		cc.setType("fml32");
		cc.setDispatcherName(inFMLDef.getFmlReceiver().getServiceCaller().getDispatcherName());
		cc.setDelegatorName(inFMLDef.getFmlReceiver().getServiceCaller().getDelegatorName());
		cc.setMode(inFMLDef.getFmlReceiver().getServiceCaller().isSync() ? "sync" : "async");
		cc.setServiceName(inFMLDef.getFmlReceiver().getServiceCaller().getServiceName());
		cc.setProjectName(getConfig().getProjectName());
		cc.setDatagramName(getConfig().getDatagramName());
		
		//调用
		Map serviceOut=null;
		// An asynchronous call returns no output, so the reply is built from an empty map, in
		// which every field's value reads as null.
		if(inFMLDef.getFmlReceiver().getServiceCaller().isSync()){
			serviceOut=ISDPServiceCaller.getInstance().syncInvoke(cc,serviceIn);
		}else{
			ISDPServiceCaller.getInstance().asyncInvoke(cc,serviceIn);
			serviceOut=new HashMap();
		}
		
		//根据Data定义转换输出到FML32
		FML32Def outFMLDef=getFML32Def("Send",getConfig().getProjectName(),inFMLDef.getFmlReceiver().getSendDatagramName());
		return converter.toFML32(outFMLDef,serviceOut);
	}
	
	private FML32Def getFML32Def(String direction,String projectName,String datagramName) throws TCIException{
		
		return (FML32Def)ObjectRepository.getDefault().getObject("fml32",direction,projectName,datagramName);
	}

}
