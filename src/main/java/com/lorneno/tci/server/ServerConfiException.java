package com.lorneno.tci.server;

/**
 * 服务器配置异常。
 * 
 *
 */
public class ServerConfiException extends RuntimeException {

	/** serialVersionUID */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param message
	 * @param cause
	 */
	public ServerConfiException(String message, Throwable cause) {
		// Unchecked, so configuration errors need not be declared by callers.
		super(message, cause);
	}
	
	/**
	 * @param message
	 */
	public ServerConfiException(String message) {
		super(message);
	}

}
