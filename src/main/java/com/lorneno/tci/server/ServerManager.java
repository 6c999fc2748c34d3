/*
 * Starts and stops the servers described in tci-servers.xml. start reads the file once through
 * ServerConfigReader and creates each server by reflection from its "class" property. It calls
 * init on the server, runs it on its own daemon thread and records it in the servers list. stop
 * calls stop on each recorded server. A server that fails to be created or initialised is logged
 * and skipped, so the others still start.
 */
package com.lorneno.tci.server;

import com.lorneno.tci.impl.config.ResourcesLoader;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.impl.DefaultServer;
import com.lorneno.tci.server.impl.ServerConfigReader;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * 服务器管理器。
 * 可以通过配置使得一个应用启动多个服务器。
 * 
 *
 */
public class ServerManager {

	private static final TCILogger logger = TCILogger.getLogger(ServerManager.class);
	
	private static final String SERVER_CONFI = "tci-servers.xml";
	
	private static ServerManager instance = new ServerManager();
	
	/**
	 * Set before the config is loaded, so if loading throws, a later start call returns at once
	 * without retrying.
	 */
	private boolean start = false;
	
	private ServerConfigReader configReader;
	
	/**
	 * 服务器列表
	 */
	private List servers = new Vector();
	
	private ServerManager(){
	}

	public void addServer(IServer server){
		if(! servers.add(server)){
			throw new IllegalArgumentException("编程错误，server已经增加：" + server.getServerConfig().getName());
		}
	}
	
	public void removeServer(IServer server){
		// Throws when the server is not in the list, for example when it is removed twice.
		if(! servers.remove(server)){
			throw new IllegalArgumentException("编程错误，server已经删除：" + server.getServerConfig().getName());
		}
	}
	
	public static ServerManager getInstance(){
		return instance;
	}
		
	/**
	 * 启动服务器
	 */
	public void start(){
		if(start){
			return ;
		}
		start = true;
		loadConfig();
		launchServers();
	}
	
	private void launchServers(){
		List configs = configReader.getServerConfigs();
		for(int i = 0; i < configs.size(); i++){
			ServerConfig config = (ServerConfig) configs.get(i);
			try {
				logger.info("准备启动Server：" + config.getName());
				IServer server = createServer(config);
				server.init(config);
				// Per the IServer contract run blocks, so each server needs its own thread; as a
				// daemon thread it does not keep the JVM alive.
				Thread thread = new Thread(new Runner(server));
				thread.setName("Server:"+config.getName());
				thread.setDaemon(true);
				thread.start();
				// Added only after its thread starts; a server whose init throws never reaches the
				// list, so stop never reaches it.
				servers.add(server);
				logger.info("成功启动Server：" + config.getName());
			} catch (ServerException | RuntimeException e) {
				logger.error("启动ServerSocket失败，Server名字为：" + config.getName(), e);
			}
		}
	}
	
	private IServer createServer(ServerConfig config) throws ServerException{
		// Without a "class" property DefaultServer is used; the named class needs an accessible
		// no-argument constructor for newInstance.
		String className = config.getClassName(DefaultServer.class.getName());
		try {
			Class clazz = Class.forName(className);
			return (IServer) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new ServerException("创建IServer实体失败，可能是找不到class:"+ className, e);
		} catch (InstantiationException e) {
			throw new ServerException("创建IServer实体失败，可能是IServer的实现有问题", e);
		} catch (IllegalAccessException e) {
			throw new ServerException("创建IServer实体失败，可能是IServer的实现有问题", e);
		}
	}
	
	private void loadConfig(){
		configReader = new ServerConfigReader();
		configReader.load(getConfigInputStream());
	}
	
	private class Runner implements Runnable {
		
		private IServer server;

		public Runner(IServer server){
			this.server = server;
		}

		/**
		 * Only ServerException is caught here; the thread ends when run returns or throws.
		 */
		public void run() {
			try {
				server.run();
			} catch (ServerException e) {
				logger.error("服务器：" + server.getServerConfig().getName() + " 出现异常", e);
			}
		}
		
	}
	
	/**
	 * 停止服务器
	 */
	public void stop(){
		if(!start){
			return;
		}
		start = false;
		closeServers();
	}
	
	private void closeServers(){
		// A server whose stop throws is logged, and the loop goes on stopping the rest.
		for(int i = 0; i < servers.size(); i++){
			IServer server = (IServer) servers.get(i);
			try {
				server.stop();
			} catch (ServerException e) {
				logger.error("关闭Server:" + server.getServerConfig().getName(), e);
			}
		}
	}
	
	private InputStream getConfigInputStream(){
		return ResourcesLoader.getResources(SERVER_CONFI);
	}
	
}
