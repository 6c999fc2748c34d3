/*
 * Maps a direction string to a new FTP file controller on each call: exactly "Send" gives a
 * sender, exactly "Receive" a receiver, and anything else, including null or another case, raises
 * TCIException.
 */
package com.lorneno.tci.file;

import com.lorneno.tci.ControllerManager;
import com.lorneno.tci.ITCIController;
import com.lorneno.tci.TCIException;

/**
 * ftp单文件的操作者工厂
 * 
 */
public class FTPFileControllerFactory implements ControllerManager.ITCIControllerFactory {

    public ITCIController createController(String direction)
            throws TCIException {
        if ("Send".equals(direction)) {
            return new FTPFileSendController();
        } else if ("Receive".equals(direction)) {
            return new FTPFileReceiveController();
        } else {
            throw new TCIException("不支持的发送方向[" + direction + "]");
        }
    }

}
