/*
 * Builds FileDef objects for the ObjectRepository from XML definition files: getExtension reports
 * ".xml", and buildObject parses the file into a document and converts it with FileBuilder, using
 * only the file's content.
 */
package com.lorneno.tci.file;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.file.def.FileBuilder;
import com.lorneno.tci.util.XMLHelper;

import java.io.File;

/**
 * 得到filedef的工厂
 * 
 */
public class FileDefObjectFactory extends ObjectRepository.AbstractObjectFactory {

    protected String getExtension() {
        return ".xml";
    }

    public Object buildObject(String direction, String projectName,
            String datagramName, File file) throws TCIException {
        return new FileBuilder().buildFileDef(XMLHelper.getDocument(file));
    }

}
