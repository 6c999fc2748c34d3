/*
 * Checked exception; the two-argument constructor keeps the underlying cause for the stack trace.
 */
package com.lorneno.tci.server;

/**
 * 服务器启动,运行或者停止时的异常。
 *
 */
public class ServerException extends Exception {

	/** serialVersionUID */
	private static final long	serialVersionUID	= 1L;

	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerException(String message) {
		super(message);
	}

}
