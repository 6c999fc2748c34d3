/*
 * Replaces DefaultWorker's flow. It reads a length-prefixed message, sends the whole message
 * through a Tuxedo connection looked up in JNDI, and writes the reply back before closing the
 * socket. The first two bytes are a big-endian length that counts those two bytes as well. init is
 * inherited, so datagram and project must still be configured even though this flow does not use
 * them or mode.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.TCIConfig;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TypedCArray;

/**
 * 报文规则是2个字节代表报文长度
 * 读取报文后通过WTC转发，并把结果写回客户端
 *
 */
public class SHWorker extends DefaultWorker
{
	private static final TCILogger logger = TCILogger
			.getLogger(SHWorker.class);
	
	/**
	 * Shared empty array returned when tpcall gives no reply, so writeBuffer then writes zero
	 * bytes.
	 */
	private static final byte[] NULL_BYTES = new byte[0];
	
	
	/*
	 * (non-Javadoc)
	 * @see com.lorneno.tci.server.impl.DefaultWorker#working()
	 */
	protected void working()
	{
		Socket socket = this.getSocket();
		
		this.configSocket(socket);
		byte[] buffer;
		try
		{
			buffer = this.readBuffer(socket);
			buffer = this.callWTC(buffer);
			this.writeBuffer(socket, buffer);
		} catch (TCIException e)
		{
			logger.error("示例接收报文处理异常",e);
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
	 * 银行的报文告诉其长度需要2个字节
	 * 所以先读2个字节，然后再一字节一字节的读整个报文
	 */
	protected byte[] readBuffer(Socket socket) throws IOException,TCIException
	{
		//假设2个字节足够表示银行的报文长度
		byte[] heads = new byte[2];
		// 读取报文
		InputStream is = socket.getInputStream();
		// Reads until both header bytes are in or the stream ends.
		heads = SocketUtil.readBytes(is, heads.length);
		if (heads.length < 2)
		{
			throw new TCIException("----------接收示例报文的时候失败,因为接收到的字节少于2个");
		} else
		{
			// 计算报文长度
			// 倒过来转换，是因为大于127的数字转换成byte的时候，会变成负数
			int packetLength = toInt(heads);
			logger.info("示例银行报文的长度为:"
					+ packetLength);
			// Example: header bytes 0x01 0x2C give 1 * 256 + 44 = 300, so 298 more bytes follow
			// the header; a length of 0 or 1 cannot even cover the header and is rejected.
			if (packetLength < heads.length)
			{
				throw new TCIException("示例报文接收失败,报头指定的长度小于报头本身的长度:" + packetLength);
			}
			byte[] bytes = new byte[packetLength];
			bytes[0] = heads[0];
			bytes[1] = heads[1];
			int i = 2;
			int b = 0;
			while (i < packetLength)
			{
				// Reads byte by byte and fails on early end of stream; a read timeout set by
				// configSocket surfaces as an IOException instead.
				b = is.read();
				if (b != -1)
				{
					bytes[i++] = (byte) b;
				} else
				{

					throw new TCIException("示例报文接收失败,接收到的字节少于报头指定的字节:" + packetLength
							+ ",只接收到:" + i);
				}
			}

			return bytes;

		}
	}
	
	private byte[] callWTC(byte[] bytes) throws TCIException
	{
		TuxedoConnection connection = null;
		long startTime = System.currentTimeMillis();
		InitialContext context = null;
		try {
			context = new InitialContext();
			TuxedoConnectionFactory tcFactory = (TuxedoConnectionFactory)
				context.lookup("tuxedo.services.TuxedoConnection");
			connection = tcFactory.getTuxedoConnection();
			TypedCArray buffer = new TypedCArray();
			buffer.carray = bytes;
			Reply reply = connection.tpcall("agent_post", buffer, 8);
			if(reply == null)
			{
				return NULL_BYTES;
			}
			buffer = (TypedCArray) reply.getReplyBuffer();
			return buffer.carray;			
		} catch (NamingException e)
		{
			throw new TCIException("使用WTC把字节数组发送过去的时候出现异常,可能是没有部署Bean: tuxedo.services.TuxedoConnection",e);
		} catch (TPException e)
		{
			throw new TCIException("WTC发送异常",e);
		}
		finally {
			// Cleanup runs after failures too: tpterm ends the connection and the naming context
			// is closed, with errors from closing ignored.
			if(TCIConfig.getInstance().isDebug())
			{
				System.out.println("WTC发送用时(毫秒):"	+ (System.currentTimeMillis()-startTime));
			}
			
			if (connection != null)
				connection.tpterm();
			if (context != null)
			{
				try
				{
					context.close();
				} catch (NamingException ex)
				{
					/* Silently go away */
				}
			}
		}
	}

    public static int toInt(byte[] bytes)
    {
        int sum = 0;
        for(int i = 0; i < bytes.length; i++)
        {
        	int power = (bytes.length - 1 - i) * 8;
            // A Java byte is signed, so a negative value b stands for 256 + b; for example -56
            // counts as 200. With two bytes, {-1, -1} gives (255 << 8) + 255 = 65535, the largest
            // length the header can give.
            if(bytes[i]<0)
            {
            	sum += ((256+bytes[i]) << (power));
            }else{
            	sum += (bytes[i] << (power));
            }
            
        }
        return sum;
    } 
}
