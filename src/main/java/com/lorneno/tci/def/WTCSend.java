package com.lorneno.tci.def;

public class WTCSend extends Send {
    private String serviceName;
    /**
     * Starts at -1, the not-set value that getFlags documents.
     */
    private int flags = -1;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * -1 means not set, and the sender takes its default flags.
     */
    public int getFlags() {
        return flags;
    }
}
