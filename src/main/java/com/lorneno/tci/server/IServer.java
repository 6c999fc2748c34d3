package com.lorneno.tci.server;

/**
 * 
 * 服务器接口。具体的服务器的管理类。
 *
 */
public interface IServer {
		
	/**
	 * 初始化
	 * @param config 配置
	 */
	public void init(ServerConfig config) throws ServerException; 
	
	/**
	 * 运行。该调用会阻塞，直到该服务完成其工作被停止（比如尺管理器停止了服务）。
	 */
	public void run() throws ServerException;
	
	/**
	 * 停止。该调用会stop过程。
	 */
	public void stop() throws ServerException;
	
	/**
	 * 判断当前服务是否处于运行状态。
	 * @return true 表示处于运行状态。
	 */
	public boolean isRunning();
	
	/**
	 * @return 获得配置。
	 */
	public ServerConfig getServerConfig();
	
}
