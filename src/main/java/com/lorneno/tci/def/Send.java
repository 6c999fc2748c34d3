/*
 * Common part of every send definition, which subclasses extend with transport details. Type, mode
 * and the reply datagram name are plain strings set by the loader and are not checked here.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

/**
 * &lt;send/&gt;的公共部分:发送类型(tcp/wtc),模式(request/request_response),接收报文和子报文
 */
public class Send {
    private String type;
    private String mode;
    private String receiveDatagramName;
    /**
     * Live Vector returned by getSubdatagrams and filled in place.
     */
    private List subdatagrams = new Vector();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getReceiveDatagramName() {
        return receiveDatagramName;
    }

    public void setReceiveDatagramName(String receiveDatagramName) {
        this.receiveDatagramName = receiveDatagramName;
    }

    /**
     * DatagramItem的列表
     */
    public List getSubdatagrams() {
        return subdatagrams;
    }
}
