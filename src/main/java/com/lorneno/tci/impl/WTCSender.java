/*
 * Sends a byte array to a Tuxedo service through WebLogic Tuxedo Connector, either waiting for the
 * reply (syncSend) or not (asyncSend). Both entry points turn a null buffer into an empty array,
 * reject anything that is not byte[], and hand off to sendData. sendData looks up the connection
 * factory in JNDI, opens a connection, wraps the bytes in a TypedString and calls tpcall or
 * tpacall. A synchronous reply is turned back into bytes by toTCIBuffer, and the connection and
 * naming context are closed in finally on every path.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.SendDatagram;
import com.lorneno.tci.def.WTCSend;
import com.lorneno.tci.log.TCILogger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedCArray;
import weblogic.wtc.jatmi.TypedString;

/**
 * <p>使用WTC发送字节数组</p>
 */
public class WTCSender extends Sender {
    private static final TCILogger logger = TCILogger.getLogger(WTCSender.class);

    /**
     * Zero-length array used for a null input buffer and for a null synchronous reply.
     */
    private static final byte[] NULL_BYTES = new byte[0];
    /**
     * Flags passed to tpcall/tpacall when the WTCSend reports -1.
     */
    private static final int DEFAULT_FLAGS = 8;

    /**
     * Returns the reply bytes, never null: an empty array when the service sends no reply.
     */
    protected Object syncSend(SendDatagram datagram, Object buffer) throws TCIException {
        if (buffer == null) {
            buffer = NULL_BYTES;
        }

        // A wrong buffer type, e.g. a String, throws the unchecked IllegalArgumentException rather
        // than TCIException.
        if (!(buffer instanceof byte[])) {
            throw new IllegalArgumentException("WTCSender的buffer必须是byte[]，而现在是：" + buffer);
        }

        return sendData(datagram, (byte[]) buffer, true);
    }

    protected void asyncSend(SendDatagram datagram, Object buffer) throws TCIException {
        if (buffer == null) {
            buffer = NULL_BYTES;
        }

        if (!(buffer instanceof byte[])) {
            throw new IllegalArgumentException("TCPSender的buffer必须是byte[]，而现在是：" + buffer);
        }

        sendData(datagram, (byte[]) buffer, false);
    }

    /**
     * Returns the converted reply when sync is true and null when it is false; naming and Tuxedo
     * failures are rethrown as TCIException.
     */
    private byte[] sendData(SendDatagram datagram, byte[] bytes, boolean sync) throws TCIException {
        TuxedoConnection tc = null;
        WTCSend send = (WTCSend) datagram.getSend();

        int flags = send.getFlags();
        // -1 from getFlags selects DEFAULT_FLAGS; any other value is passed through unchanged.
        if (flags == -1) {
            flags = DEFAULT_FLAGS;
        }

        // Timing starts before the JNDI lookup, so the duration logged in finally includes lookup
        // and connection setup.
        long startTime = System.currentTimeMillis();
        InitialContext ctx = null;
        try {
            ctx = new InitialContext();
            // If this name is not bound, the NamingException is reported by the first catch below.
            TuxedoConnectionFactory tcf = (TuxedoConnectionFactory) ctx.lookup("tuxedo.services.TuxedoConnection");
            tc = tcf.getTuxedoConnection();

            // 设置要传递的参数
            TypedBuffer tbuf = toWTCBuffer(send, bytes);

            logger.info("==>使用wtc发送,对方的服务名为:" + send.getServiceName());

            // 开始进行发送以及接收.
            if (sync) {
                Reply rep = tc.tpcall(send.getServiceName(), tbuf, flags);
                // A null Reply is mapped to the empty array so synchronous callers never see null.
                if (rep == null) {
                    return NULL_BYTES;
                }

                tbuf = rep.getReplyBuffer();

                return toTCIBuffer(send, tbuf);
            } else {
                // Asynchronous send: no reply is read, and the connection is still terminated in
                // finally.
                tc.tpacall(send.getServiceName(), tbuf, flags);
                return null;
            }
        } catch (NamingException ex) {
            throw new TCIException("使用WTC把字节数组发送过去的时候出现异常," +
                    "可能是没有部署Bean: tuxedo.services.TuxedoConnection",
                    ex);
        } catch (TPException ex) {
            throw new TCIException("WTC发送异常", ex);
        } finally {
            logger.debug("WTC发送用时(毫秒):" + (System.currentTimeMillis() - startTime));
            // tc stays null when the lookup or getTuxedoConnection failed, so tpterm only runs on
            // an opened connection.
            if (tc != null) {
                tc.tpterm();
            }

            if (ctx != null) {
                try {
                    // Close failures are ignored so they cannot replace the result or the
                    // exception already in flight.
                    ctx.close();
                } catch (NamingException ex1) {
                }
            }
        }
    }

    private TypedBuffer toWTCBuffer(WTCSend send, byte[] bytes) {
        // The bytes are decoded with the platform default charset.
        return new TypedString(new String(bytes));
    }

    private byte[] toTCIBuffer(WTCSend send, TypedBuffer tbuf) throws TCIException {
        logger.info("==>wtc发送结束,返回的buffer类型为:" + (tbuf == null ? null : tbuf.getClass().getName()));

        if (tbuf instanceof TypedString) {
            // A string reply is re-encoded with the default charset; a TypedCArray's carray field
            // is returned as is.
            return ((TypedString) tbuf).getStringBuffer().toString().getBytes();
        } else if (tbuf instanceof TypedCArray) {
            return ((TypedCArray) tbuf).carray;
        }

        // A null reply buffer also ends here, since instanceof is false for null.
        throw new TCIException("使用WTC进行发送,但是,返回的Buffer类型不支持,现在只支持TypedString和TypedCArray");
    }
}
