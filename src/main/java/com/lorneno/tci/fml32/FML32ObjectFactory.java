/*
 * Builds an FML32Def from an XML definition file for the object repository, ignoring the
 * direction, project and datagram names, and rethrows build errors with the file's absolute path
 * prefixed to the message.
 */
package com.lorneno.tci.fml32;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.fml32.def.FML32Builder;
import com.lorneno.tci.util.XMLHelper;

import java.io.File;

public class FML32ObjectFactory extends ObjectRepository.AbstractObjectFactory {

	public Object buildObject(String direction,String projectName, String datagramName, File def)
			throws TCIException {
		FML32Builder builder=new FML32Builder();
		try{
			return builder.buildFML32Def(XMLHelper.getDocument(def));
		}catch(TCIException e){
			throw new TCIException("文件["+def.getAbsolutePath()+"] "+e.getMessage());
		}
		
	}

	protected String getExtension() {
		return ".xml";
	}

}
