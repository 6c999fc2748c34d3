/*
 * Value holder filled by setters while a received datagram's definition is read, then read back
 * when the service is invoked. The mode string is stored as given and never checked here, and the
 * reply datagram name and sub-datagram list are left to the caller to use when the mode asks for a
 * reply.
 */
package com.lorneno.tci.def;

import java.util.List;
import java.util.Vector;

/**
 * 接收报文中的&lt;call/&gt;:调用的服务,调用模式(sync/async),同步时回送的报文和子报文
 */
public class Call {
    private String serviceName;
    private String dispatcherName;
    private String delegatorName;
    private String mode;
    private String sendDatagramName;
    /**
     * getSubdatagrams returns this same live Vector, so entries are appended to it directly; there
     * is no setter that replaces it.
     */
    private List subdatagrams = new Vector();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDispatcherName() {
        return dispatcherName;
    }

    public void setDispatcherName(String dispatcherName) {
        this.dispatcherName = dispatcherName;
    }

    public String getDelegatorName() {
        return delegatorName;
    }

    public void setDelegatorName(String delegatorName) {
        this.delegatorName = delegatorName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSendDatagramName() {
        return sendDatagramName;
    }

    public void setSendDatagramName(String sendDatagramName) {
        this.sendDatagramName = sendDatagramName;
    }

    /**
     * DatagramItem的列表
     */
    public List getSubdatagrams() {
        return subdatagrams;
    }
}
