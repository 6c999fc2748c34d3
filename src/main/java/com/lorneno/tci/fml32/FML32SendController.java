/*
 * Sends a Map as an FML32 request through TuxedoCaller and returns the reply converted back into a
 * Map, treating null input as an empty map. The request is built with the Send definition for the
 * configured datagram. The reply is read with the Receive definition whose name the sender setting
 * provides, and both definitions are fetched before the call is made.
 */
package com.lorneno.tci.fml32;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCISendController;
import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.fml32.def.FML32Def;
import com.lorneno.tci.tuxedo.TuxedoCaller;

import java.util.HashMap;
import java.util.Map;

import weblogic.wtc.jatmi.TypedFML32;

public class FML32SendController extends AbstractTCIController implements
		ITCISendController {
	public Object send(Object obj) throws TCIException {
		if(obj==null){
			obj=new HashMap();
		}else{
			if(!(obj instanceof Map)){
				throw new TCIException("FML32类型的报文的输入必须是Map类型,现在是:"+obj.getClass().getName());
			}
		}
		
		FML32Def inFMLDef=getFML32Def("Send",getConfig().getProjectName(),getConfig().getDatagramName());
		FML32Def outFMLDef=getFML32Def("Receive",getConfig().getProjectName(),inFMLDef.getFmlSender().getReceiveDatagramName());
		
		FML32Converter converter=new FML32Converter();
		// The service name, sync flag and transaction flag all come from the caller part of the
		// Send definition.
		TypedFML32 in=converter.toFML32(inFMLDef,(Map)obj);
		TuxedoCaller caller=new TuxedoCaller();
		TypedFML32 out=(TypedFML32)caller.invoke(inFMLDef.getFmlSender().getFmlCaller().getServiceName(),in,inFMLDef.getFmlSender().getFmlCaller().isSync(),inFMLDef.getFmlSender().getFmlCaller().isUseTransaction());
		// A null reply gives an empty map instead of going through the Receive definition.
		if(out==null){
			return new HashMap();
		}
		
		return converter.toMap(outFMLDef,out);
	}
	
	private FML32Def getFML32Def(String direction,String projectName,String datagramName) throws TCIException{
		
		return (FML32Def)ObjectRepository.getDefault().getObject("fml32",direction,projectName,datagramName);
	}

}
