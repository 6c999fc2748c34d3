/*
 * Sends a byte buffer over a new TCP socket opened per call, configured from the datagram's
 * TCPSend definition. asyncSend only writes, while syncSend writes and then reads the reply, using
 * SocketUtil with the TCPReadConf when one is configured or a plain stream read otherwise. Both
 * paths open the socket with createSocket, wrap UnknownHostException and IOException in
 * TCIException, and close the socket in finally. SocketConf flags decide whether each direction is
 * half-closed after the write or read.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.SendDatagram;
import com.lorneno.tci.def.SocketConf;
import com.lorneno.tci.def.TCPReadConf;
import com.lorneno.tci.def.TCPSend;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.IOUtil;
import com.lorneno.tci.util.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPSender extends Sender {
  private static final TCILogger logger=TCILogger.getLogger(TCPSender.class);

  /**
   * Shared empty array substituted for a null buffer, so null sends zero bytes instead of failing
   * the type check.
   */
  private static final byte[] NULL_BYTES = new byte[0];

  protected void asyncSend(SendDatagram sendDatagram, Object buffer) throws TCIException {
    if (buffer == null)
      buffer = NULL_BYTES;
    if (!(buffer instanceof byte[]))
      throw new IllegalArgumentException("TCPSender的buffer必须是byte[]，而现在是：" + buffer);
    // The send definition must be a TCPSend; any other type fails with an unwrapped
    // ClassCastException.
    TCPSend send = (TCPSend) sendDatagram.getSend();
    Socket socket=null;
    try {
      socket = createSocket(send);
      writeBuffer(socket,(byte[])buffer,send);
    } catch (UnknownHostException e) {
      throw new TCIException("发送报文的时候，对方的主机地址不能够解析，报文："+sendDatagram.getProjectName()+","+sendDatagram.getName(), e);
    } catch (IOException e) {
      throw new TCIException("发送报文的时候，与对方通讯失败，报文："+sendDatagram.getProjectName()+","+sendDatagram.getName(), e);
    }finally{
        // closeSocket tolerates null because createSocket can throw before socket is assigned.
        closeSocket(socket);
    }
  }

  protected Object syncSend(SendDatagram sendDatagram, Object buffer) throws TCIException {
    if (buffer == null)
        buffer = NULL_BYTES;
    if (!(buffer instanceof byte[]))
      throw new IllegalArgumentException("TCPSender的buffer必须是byte[]，而现在是：" + buffer);
    TCPSend send = (TCPSend) sendDatagram.getSend();
    Socket socket=null;
    try {
      socket = createSocket(send);
      writeBuffer(socket,(byte[])buffer,send);
      // The reply is read only after the whole request is written; when isCloseOutputStream is
      // set, shutdownOutput has already signalled end of data to the peer.
      return readBufferByConf(socket,send);
    } catch (UnknownHostException e) {
      throw new TCIException("发送报文的时候，对方的主机地址不能够解析，报文："+sendDatagram.getProjectName()+","+sendDatagram.getName(), e);
    } catch (IOException e) {
      throw new TCIException("发送报文的时候，与对方通讯失败，报文："+sendDatagram.getProjectName()+","+sendDatagram.getName(), e);
    }finally{
        closeSocket(socket);
    }
  }

  /**
   * Close failures are swallowed so they cannot replace the returned reply or the exception
   * already propagating.
   */
  private void closeSocket(Socket socket) {
      if(socket!=null){
          try {
            socket.close();
        } catch (IOException e) {
        }
      }
  }

  //readBuffer(Socket, TCPSend)和readBufferByConf(Socket, TCPSend)是两种不同的读数据的方法
  //如果没有配置read_conf，则直接调用IO的方式读取。
  private byte[] readBufferByConf(Socket socket, TCPSend send) throws IOException,TCIException {
      // Without a read configuration the reply is read straight from the input stream.
      TCPReadConf tcpReadConf=send.getReadConf();
      if(tcpReadConf==null){
        return readBuffer(socket,send);
      }
      String ipAddress = socket.getInetAddress().getHostAddress();
      logger.info("====> TCPSender开始接收对方的数据(配置了read),地址:" + ipAddress);
      try{
          byte[] bb=SocketUtil.readBuffer(socket,tcpReadConf);
          logger.info("====> TCPSender结束接收对方的数据(配置了read),地址:" + ipAddress);
          return bb;
      }finally{
        // Runs even when the read throws, so the input half is still shut down on failure.
        if(send.getSocketConf().isCloseInputStream()){
            socket.shutdownInput();
        }
      }
  }

  private byte[] readBuffer(Socket socket, TCPSend send) throws IOException {
      String ipAddress = socket.getInetAddress().getHostAddress();
      logger.info("====> TCPSender开始接收对方的数据,地址:" + ipAddress);
      try{
          InputStream input = socket.getInputStream();
          byte[] bb = IOUtil.readBytes(input, false);
          logger.info("====> TCPSender结束接收对方的数据,地址:" + ipAddress);
          return bb;
      }finally{
        if(send.getSocketConf().isCloseInputStream()){
            socket.shutdownInput();
        }
      }
  }

  private void writeBuffer(Socket socket, byte[] bufs, TCPSend tcpSend) throws IOException {
    String ipAddress = socket.getInetAddress().getHostAddress();
    logger.info("====> TCPSender开始发送数据到对方,地址:" + ipAddress);
    try {
        OutputStream os = socket.getOutputStream();
        os.write(bufs);
        os.flush();
        logger.info("====> TCPSender结束发送数据到对方,地址:" + ipAddress);
    } finally {
        // In finally, so the output half is shut down even if the write fails.
        if (tcpSend.getSocketConf().isCloseOutputStream()) {
            socket.shutdownOutput();
        }
    }
  }

  /**
   * Each option is applied only when SocketConf reports it as set, and all options are applied
   * before connecting, so "timeout" becomes the read timeout for the later reply. The key
   * "oobingline" is looked up exactly as spelled. "connection_timeout" is in milliseconds, and
   * Socket.connect treats 0 as no limit.
   */
  private Socket createSocket(TCPSend send) throws UnknownHostException, IOException, TCIException {
        Socket socket=new Socket();
        SocketConf socketConf=send.getSocketConf();
        if(socketConf.isSetOption("keepalive",true)){
          socket.setKeepAlive(socketConf.getOptionAsBoolean("keepalive",true));
        }
        if(socketConf.isSetOption("oobingline",true)){
          socket.setOOBInline(socketConf.getOptionAsBoolean("oobingline",true));
        }
        if(socketConf.isSetOption("rcvbuf",true)){
          socket.setReceiveBufferSize(socketConf.getOptionAsInt("rcvbuf",0));
        }
        if(socketConf.isSetOption("sndbuf",true)){
          socket.setSendBufferSize(socketConf.getOptionAsInt("sndbuf",0));
        }
        if(socketConf.isSetOption("timeout",true)){
          socket.setSoTimeout(socketConf.getOptionAsInt("timeout",0));
        }
        if(socketConf.isSetOption("connection_timeout",true)){
          socket.connect(new InetSocketAddress(send.getHost(), send.getPort()),socketConf.getOptionAsInt("connection_timeout",0));
        }else{
          socket.connect(new InetSocketAddress(send.getHost(), send.getPort()));
        }
        return socket;
  }



}
