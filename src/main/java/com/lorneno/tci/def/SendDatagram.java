package com.lorneno.tci.def;

public class SendDatagram extends Datagram {
    /**
     * Stays null until setSend is called.
     */
    private Send send;

    /**
     * Null when the definition has no &lt;send/&gt;.
     */
    public Send getSend() {
        return send;
    }

    public void setSend(Send send) {
        this.send = send;
    }
}
