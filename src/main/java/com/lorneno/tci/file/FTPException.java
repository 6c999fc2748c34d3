/*
 * Checked exception with an optional cause, so callers must catch or declare FTP failures.
 */
package com.lorneno.tci.file;

/**
 * FTP服务器的操作失败,例如登陆或者传输文件失败
 */
public class FTPException extends Exception {
    private static final long serialVersionUID = 1L;

    public FTPException(String message, Throwable cause) {
        super(message, cause);
    }

    public FTPException(String message) {
        super(message);
    }
}
