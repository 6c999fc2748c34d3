/*
 * Builds a Datagram from an XML file, choosing the send or receive builder of XMLBuilder by
 * direction and stamping the given project name on the result.
 */
package com.lorneno.tci.def;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.util.XMLHelper;

import java.io.File;

public class TCPObjectFactory extends ObjectRepository.AbstractObjectFactory {

    /**
     * Overrides the inherited hook to give XML as this factory's file extension.
     */
    protected String getExtension() {
        return ".xml";
    }

    /**
     * The direction is "Send" or "Receive", case-sensitive; any other value throws before a file is
     * read.
     */
    public Object buildObject(String direction, String projectName, String datagramName, File file) throws TCIException {
        Datagram datagram = null;
        XMLBuilder builder = new XMLBuilder();
        if ("Send".equals(direction)) {
            datagram = builder.buildSendDatagram(XMLHelper.getDocument(file));
        } else if ("Receive".equals(direction)) {
            datagram = builder.buildReceiveDatagram(XMLHelper.getDocument(file));
        } else {
            throw new TCIException("不支持的报文发送方向[" + direction + "]");
        }
        // Reached only after a branch assigned datagram, since any other direction has already
        // thrown.
        datagram.setProjectName(projectName);

        return datagram;
    }
}
