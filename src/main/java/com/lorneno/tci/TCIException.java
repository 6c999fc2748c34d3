/*
 * Checked exception used throughout TCI, carrying a message and, where a reflection or parsing
 * step failed, the underlying cause.
 */
package com.lorneno.tci;

/**
 * <p>Title: TCI</p>
 * <p>Description: 第三方通讯接口抛出的异常对象 </p>
 */

public class TCIException extends Exception {
  private static final long serialVersionUID = 1L;
public TCIException(String message, Throwable cause) {
    super(message,cause);
  }
public TCIException(String message) {
	    super(message);
	  }  
}
