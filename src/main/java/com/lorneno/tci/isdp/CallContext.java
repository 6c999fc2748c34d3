/*
 * Mutable holder filled field by field before a service is invoked. Type, mode, project name and
 * datagram name can only be set in this class, while the service, delegator and dispatcher names
 * can also be read back. Every field stays null until it is set, and nothing is validated.
 */
package com.lorneno.tci.isdp;

/**
 * <p>调用服务的上下文:报文的类型,模式,服务名,delegator和dispatcher,以及来自的项目和报文</p>
 */
public class CallContext {
    private String type;
    private String mode;
    private String serviceName;
    private String delegatorName;
    private String dispatcherName;
    private String projectName;
    private String datagramName;

    public void setType(String type) {
        this.type = type;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDelegatorName() {
        return delegatorName;
    }

    public void setDelegatorName(String delegatorName) {
        this.delegatorName = delegatorName;
    }

    public String getDispatcherName() {
        return dispatcherName;
    }

    public void setDispatcherName(String dispatcherName) {
        this.dispatcherName = dispatcherName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setDatagramName(String datagramName) {
        this.datagramName = datagramName;
    }
}
