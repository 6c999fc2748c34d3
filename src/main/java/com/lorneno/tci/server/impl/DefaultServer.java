/*
 * Runs a TCP listener that binds a ServerSocket from a ServerConfig, accepts connections in a
 * loop, and hands each accepted socket to a Worker taken from a WorkerList, closing the socket
 * when no worker is free. init must be called before run: it stores the config, binds the socket
 * and builds the WorkerList. The WorkerList's factory creates workers from the class named by the
 * worker property, or uses DefaultWorker when that property is unset. run blocks the calling
 * thread until stop clears the running flag and closes the socket, and both guard the flag and the
 * socket with the same lock.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.IServer;
import com.lorneno.tci.server.ServerConfiException;
import com.lorneno.tci.server.ServerConfig;
import com.lorneno.tci.server.ServerException;
import com.lorneno.tci.util.SocketUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 默认的TCPIP服务实现类
 * 这个类代表TCIP的一个服务
 * 一个服务拥有自己的端口，独立运行
 *
 */
public class DefaultServer implements IServer
{
	private static final TCILogger logger = TCILogger.getLogger(DefaultServer.class);
	
	public static final String WORKER = "worker";
	
	/**
	 * 服务器相应的Socket,如果不为null，代表有服务器在执行
	 */
	protected volatile ServerSocket server;
	

	
	/**
	 * Set by run and cleared by run's finally block or by stop; volatile so the accept loop sees
	 * stop's change without holding the lock.
	 */
	private volatile boolean running = false;
	
	/**
	 * TCIP服务的工作集合
	 */
	private WorkerList workers;

	
	/**
	 * 服务器的配置
	 */
	private ServerConfig config;
	
	private Object lock = new Object();
	
	public void run() throws ServerException
	{
		try
		{
            synchronized (lock)
            {
               // A second call to run while one is active returns at once instead of opening
               // another accept loop.
               if(running)
               {
            	   return ;
               }
               
			   // Normally already bound by init; after an earlier run has ended, closeServer has
			   // set server to null, so a later run binds a fresh socket here.
			   if (server == null) server = createServer();
			   running = true;
            }
			// 循环接收连接，直到服务被停止
			while (running)
			{
				try
				{
					// Read once, as stop may close and clear it meanwhile.
					ServerSocket current = server;
					if (current == null) break;
					Socket socket = current.accept();
					logger.info("接收到来自："
							+ socket.getRemoteSocketAddress());
					doWork(socket);
				} catch (SocketException e)
				{
					// stop closes the socket while accept is blocked, which raises a
					// SocketException; continuing returns to the running check, which is then
					// false and ends the loop.
					continue;
				}
			}
			
		} catch (IOException e)
		{
			throw new ServerException("ServerSocket处理过程中异常", e);
		} finally
		{
			// Runs whether the loop ended through stop or through an IOException, so the socket is
			// released and isRunning reports false; getServerConfig must be non-null here, which
			// is why init comes before run.
			synchronized (lock)
            {
				logger.info("正在关闭Server:"+this.getServerConfig().getName());
				running = false;
				
				closeServer();
            }
		}

	}

	/**
	 * 当客户端与服务器连接成功后，处理工作过程
	 * @param socket
	 */
	protected void doWork(Socket socket)
	{
		// Returns null when the list has no free worker; the accepted socket is then closed.
		Worker worker = findWorker();
		if (worker != null)
		{
			worker.doWork(socket);
		}else
		{
			//已经不能服务了
			logger.warn("已经到达同时处理请求的最大值,不能够响应当前这个请求,可以通过配置更大的backlog参数来解决,服务器为:"+this.getServerConfig().getName());
			SocketUtil.closeSocketQuietly(socket);
			return;
		}

	}

	private Worker findWorker()
	{
		return workers.get();
	}

	/**
	 * 创建SocketServer对象，在run函数中使用
	 * @return
	 * @throws ServerException 
	 */
	protected ServerSocket createServer() throws ServerException
	{
		// If these fallbacks are used, InetAddress.getByName(null) yields the loopback address,
		// port 0 lets the system choose a free port, and a backlog of zero or less makes
		// ServerSocket use its default queue length.
		String host = this.getServerConfig().getHost(null);
		int port = this.getServerConfig().getPort(0);
		int backlog = this.getServerConfig().getBacklog(-1);
		
		try
		{
			 ServerSocket server = new ServerSocket(port, backlog,
	        		 InetAddress.getByName(host));
			 logger.info("成功创建ServerSocket为服务器："+this.getServerConfig().getName());
			 return server;
		} catch (UnknownHostException e)
		{
			throw new ServerException("创建ServerSocket失败，原因可能是host配置不正确，host为"+host,e);
		} catch (IOException e)
		{
			throw new ServerException("创建ServerSocket失败，地址："+host+"  端口："+port, e);
		}
	}

	public void stop() throws ServerException
	{
		synchronized (lock)
        {
           if(!running)
           {
        	   return ;
           }else
           {
        	   logger.info("开始关闭ServerSockeet...");
        	   running = false;
        	   closeServer();
           }
        }

	}

	/**
	 * 关闭server,在stop和run方法中使用
	 */
	protected void closeServer()
	{
		if (server != null)
		{
			try
			{
				server.close();
			} catch (IOException e)
			{
				logger.error("关闭server的时候异常",e);
			}finally
			{
				server = null;
			}
		}
	}

	public boolean isRunning()
	{
		return running;
	}
	
	public ServerConfig getServerConfig()
	{
		return this.config;
	}

	public void init(ServerConfig config) throws ServerException
	{
		this.config = config;
		// Bound here, so the server accepts connections as soon as it has been started.
		this.server = createServer();
		
		this.workers = new WorkerList(this,new IWorkerFactory() {
			public Worker createWorker()
			{
				return createWorkerImpl();
			}

		}, config.getBacklog(-1));
	}
	
	protected Worker createWorkerImpl()
	{
		String className = this.getServerConfig().getProperty(WORKER, null);
		Worker worker = null;
		// Each reflection failure is logged and rethrown as ServerConfiException, which must be
		// unchecked since this method declares none, so a bad class name reaches the caller of
		// createWorker instead of falling back to DefaultWorker.
		if (className != null)
		{
			try
			{
				Class clazz = Class.forName(className);
				worker = (Worker) clazz.newInstance();
			} catch (ClassNotFoundException e)
			{
				logger.error("不能够找到worker的实现，类名为："+className,e);
				throw new ServerConfiException("不能够找到worker的实现，类名为："+className,e);
			} catch (InstantiationException e)
			{
				logger.error("不能够实例化worker的实现，类名为："+className,e);
				throw new ServerConfiException("不能够实例化worker的实现，类名为："+className,e);
			} catch (IllegalAccessException e)
			{
				logger.error("worker的实现可能不对，导致没有足够的权限访问，类名为："+className,e);
				throw new ServerConfiException("worker的实现可能不对，导致没有足够的权限访问，类名为："+className,e);
			}

		} else
		{
			logger.info("使用默认worker");
			worker = new DefaultWorker();
		}
		return worker;
	}
}
