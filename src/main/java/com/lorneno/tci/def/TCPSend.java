/*
 * TCP variant of a send definition: target host and port plus optional read, write and socket
 * settings. The port stays 0 and each settings object stays null until set; in this class the
 * write settings have only a setter.
 */
package com.lorneno.tci.def;

public class TCPSend extends Send {
    private String host;
    private int port;
    private TCPReadConf readConf;
    private TCPWriteConf writeConf;
    private SocketConf socketConf;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Null when the definition has no &lt;read-conf/&gt;.
     */
    public TCPReadConf getReadConf() {
        return readConf;
    }

    public void setReadConf(TCPReadConf readConf) {
        this.readConf = readConf;
    }

    public void setWriteConf(TCPWriteConf writeConf) {
        this.writeConf = writeConf;
    }

    public SocketConf getSocketConf() {
        return socketConf;
    }

    public void setSocketConf(SocketConf socketConf) {
        this.socketConf = socketConf;
    }
}
