/*
 * Handles one accepted connection. init reads and checks the worker's settings from the server
 * config. working reads the request bytes and passes them to TCI.receive with the configured
 * project and datagram, then either writes the result back or just forwards it, depending on mode.
 * Reading and writing each half-close the socket when done, and working closes the socket on every
 * path, logging rather than rethrowing failures. Subclasses can override readBuffer, writeBuffer
 * or configSocket to change framing or socket setup.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.TCI;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.TCPReadConf;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.ServerConfiException;
import com.lorneno.tci.util.CommonUtil;
import com.lorneno.tci.util.IOUtil;
import com.lorneno.tci.util.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * 默认的Worker实现
 * 完成讲收到的报文，使用TCI转发的能力，转到对应的服务
 *
 */
public class DefaultWorker extends Worker
{	
	private static final TCILogger logger = TCILogger
			.getLogger(DefaultWorker.class);
	
	public static final String P_DATAGRAM = "datagram";
	public static final String P_PROJECT = "project";
	public static final String P_MODE = "mode";
	
	private static final String MODE_REQUEST = "request";
	private static final String MODE_REQUEST_RESPONSE = "request_response";
	
	private String datagram;
	private String project;
	private String mode;
	
	private TCPReadConf readConf = null;
	
	/**
	 * -1 means no timeout property was given, so the socket's read timeout is left as it is;
	 * otherwise the value is milliseconds for setSoTimeout, where 0 means wait without limit.
	 */
	private int timeout = -1;
	
	/*
	 * (non-Javadoc)
	 * @see com.lorneno.tci.server.impl.Worker#init(com.lorneno.tci.server.impl.WorkerList)
	 */
	public void init(WorkerList workerList)
	{
		super.init(workerList);
		this.datagram = this.getServerConfig().getProperty(P_DATAGRAM, null);
		if(CommonUtil.isEmpty(this.datagram))
		{
			throw new ServerConfiException("DefaultWorker必须配置datagram属性");
		}
		
		this.project = this.getServerConfig().getProperty(P_PROJECT, null);
		if(CommonUtil.isEmpty(this.project))
		{
			throw new ServerConfiException("DefaultWorker必须配置project属性");
		}
		
		this.mode  = this.getServerConfig().getProperty(P_MODE, null);
		// Only request and request_response are accepted; a missing mode defaults to
		// request_response, and any other value makes init fail.
		if(mode == null)
		{
			mode = MODE_REQUEST_RESPONSE;
		}else
		{
			if(mode.equals(MODE_REQUEST))
			{
				mode = MODE_REQUEST;
			}else if(mode.equals(MODE_REQUEST_RESPONSE))
			{
				mode = MODE_REQUEST_RESPONSE;
			}else
			{
				throw new ServerConfiException("DefaultWorker不支持的mode："+mode);
			}
		}
		
		String readMode = this.getServerConfig().getProperty("read_conf_mode", null);
		// Without read_conf_mode, readConf stays null and readBuffer reads the raw input stream
		// through IOUtil instead of SocketUtil's configured framing.
		if(readMode != null && readMode.length() > 0)
		{
			String readValue = this.getServerConfig().getProperty("read_conf_value", null);
			this.readConf = new TCPReadConf(readMode,readValue);
		}else
		{
			readMode = null;
		}
		
		
		
		String timeoutStr = this.getServerConfig().getProperty("timeout", null);
		if(timeoutStr != null && timeoutStr.trim().length() > 0)
		{
			try
			{
				this.timeout = Integer.parseInt(timeoutStr.trim());
			} catch (NumberFormatException e)
			{
				throw new ServerConfiException("timeout属性必须为>=0的整数，现在为："+timeoutStr,e);
			}
			
			// parseInt accepts negative numbers, so this check enforces the non-negative range;
			// for example " 30000 " is trimmed to 30000, while "-5" is rejected.
			if(this.timeout < 0)
			{
				throw new ServerConfiException("timeout属性必须为>=0的整数，现在为："+timeoutStr);
			}
		}else
		{
			this.timeout = -1;
		}
		
	}

	/*
	 *worker的执行步骤，可以在此修改
	 *1.读取数据
	 *2.发送数据
	 *3.关闭socket
	 *(non-Javadoc)
	 * @see com.lorneno.tci.server.impl.Worker#working()
	 */
	protected void working()
	{
		Socket socket = this.getSocket();
		
		this.configSocket(socket);
		
		byte[] buffer;
		try
		{
			
			buffer = readBuffer(socket);/*1.读取数据*/
			
			if(MODE_REQUEST_RESPONSE.equals(mode))
			{
				buffer = (byte[]) TCI.receive(this.project, this.datagram, buffer);/*2.发送数据*/
				this.writeBuffer(socket, buffer);
				SocketUtil.closeSocketQuietly(socket);/*3.关闭socket*/
				socket = null;
			}else
			{
				// In request mode the client gets no reply, so the socket is closed before
				// forwarding rather than held open while TCI processes the data.
				SocketUtil.closeSocketQuietly(socket);/*3.关闭socket*/
				socket = null;
				TCI.receive(this.project, this.datagram, buffer);/*2.发送数据*/
			}
			
			
		} catch (TCIException e)
		{
			logger.error("接收报文处理异常："+this.project+","+this.datagram,e);
		} catch (IOException e)
		{
			logger.error("Socket异常", e);
		} catch(Throwable e)
		{
			logger.error("不知道的异常", e);
		}finally
		{
			SocketUtil.closeSocketQuietly(socket);
			socket = null;
		}
		

	}
	
	/**
	 * 读取报文数据 在working的时候调用，参考步骤具体看working的实现
	 * @param socket
	 * @return
	 * @throws IOException
	 * @throws TCIException
	 */
	protected byte[] readBuffer(Socket socket) throws IOException,TCIException
	{
		try
		{
			if(this.readConf == null)
			{
				InputStream is = socket.getInputStream();
				return IOUtil.readBytes(is, false);
			}else
			{
				return SocketUtil.readBuffer(socket,this.readConf);
			}
			
		}finally
		{
			
			// Half-closes only the read side, even when reading fails, leaving the output side
			// open for writeBuffer's reply.
			socket.shutdownInput();
		}
		
	}
	
	/**
	 * 设置Socket的读取超时
	 * @param socket
	 */
	protected void configSocket(Socket socket)
	{
		if(this.timeout >= 0)
		{
			try
			{
				socket.setSoTimeout(this.timeout);
			} catch (SocketException e)
			{
				logger.error("设置超时异常", e);
			}
		}
	}
	
	/**
	 * 写反馈给客户端 在working的时候调用，参考步骤具体看working的实现
	 * @param socket
	 * @param buffer
	 * @throws IOException
	 */	
	protected void writeBuffer(Socket socket, byte[] buffer) throws IOException
	{
		try
		{
			OutputStream os = socket.getOutputStream();
			os.write(buffer);
			os.flush();
		}finally
		{
			// Shutting down output sends end of stream to the client, so a client that reads until
			// end of stream can finish its read.
			socket.shutdownOutput();
		}
		
	}

}
