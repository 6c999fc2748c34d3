/*
 * Wraps the Apache Commons Net FTPClient for one-shot transfers. Each public transfer method opens
 * its own connection through createFTPClient, which applies the property map and logs in, performs
 * one transfer, then disconnects in a finally block. Streams passed in are closed by these
 * methods, not by the caller. The File variant walks a directory tree recursively through
 * _uploadFile, which reports failure by returning the server reply instead of throwing.
 */
package com.lorneno.tci.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 通过ftp的方式上传，下载文件
 * 
 */
public class FTPUtil {
    /**
     * Keys read from the props map; their values are cast to String when read.
     */
    public static final String PROP_USERNAME = "username";
    public static final String PROP_PASSWORD = "password";
    public static final String PROP_CONTROL_ENCODING = "controlEncoding";
    public static final String PROP_DATA_TIMEOUT = "dataTimeout";
    public static final String PROP_FILE_TYPE = "fileType";

    private FTPUtil() {
    }

    /**
     * 从FTP服务器建立连接，登陆并返回FTP客户端对象
     * 
     * @param host
     *            FTP地址
     * @param port
     *            FTP端口，小于0的时候使用默认端口
     * @param props
     *            <ul>
     *            <li>username </li>
     *            <li>password </li>
     *            <li>controlEncoding</li>
     *            <li>dataTimeout毫秒为单位</li>
     *            <li>fileType 默认为binary ASCII和binary</li>
     *            </ul>
     * @return 客户端对象
     * @throws FTPException
     *             FTP连接异常
     * @throws IOException
     *             输入输出异常
     */
    private static FTPClient createFTPClient(String host, int port, Map props)
            throws FTPException, IOException {
        // Timeout and control encoding are set before connect so they govern the session from the
        // start; a non-numeric dataTimeout fails before any network call.
        FTPClient client = new FTPClient();

        String username = (String) props.get(PROP_USERNAME);
        String password = (String) props.get(PROP_PASSWORD);
        String dataTimeout = (String) props.get(PROP_DATA_TIMEOUT);
        String controlEncoding = (String) props.get(PROP_CONTROL_ENCODING);
        String fileType = (String) props.get(PROP_FILE_TYPE);

        if (dataTimeout != null && dataTimeout.length() > 0) {
            try {
                client.setDataTimeout(Integer.parseInt(dataTimeout));
            } catch (NumberFormatException e) {
                throw new FTPException("dataTimeout必须为整数,现在为:" + dataTimeout, e);
            }
        }

        if (controlEncoding != null && controlEncoding.length() > 0) {
            client.setControlEncoding(controlEncoding);
        }

        try {
            // A negative port, such as the -1 the controllers use for an empty setting, connects
            // on the library's default FTP port.
            if (port < 0) {
                client.connect(host);
            } else {
                client.connect(host, port);
            }

            // With a missing or empty username the login step is skipped entirely; a refused login
            // reports the server's reply text.
            if (username != null && username.length() > 0) {
                if (!client.login(username, password)) {
                    throw new FTPException("登陆FTP服务器失败,返回的错误为:"
                            + client.getReplyString());
                }
            }

            // Only the exact lowercase "ascii" selects ASCII mode; any other value, or none, means
            // binary.
            if ("ascii".equals(fileType)) {
                client.setFileType(FTP.ASCII_FILE_TYPE);
            } else {
                client.setFileType(FTP.BINARY_FILE_TYPE);
            }

            return client;
        } catch (FTPException e) {
            // On a failed connect, login or mode change the connection is dropped before
            // rethrowing, since the caller never receives the client to close it.
            if (client.isConnected()) {
                client.disconnect();
            }
            throw e;
        } catch (IOException e) {
            if (client.isConnected()) {
                client.disconnect();
            }
            throw e;
        }
    }

    /**
     * 下载一个文件
     * 
     * @param host
     *            FTP地址
     * @param port
     *            FTP端口
     * @param props
     *            <ul>
     *            <li>username </li>
     *            <li>password </li>
     *            <li>controlEncoding</li>
     *            <li>dataTimeout毫秒为单位</li>
     *            <li>fileType 默认为binary ASCII和binary</li>
     *            </ul>
     * @param ftpPath
     *            在ftp上的全路径
     * @param os
     *            把下载的内容写入到os中，如果是文件，请自己构造文件输出流
     * @throws FTPException
     *             ftp错误
     * @throws IOException
     *             输入输出错误
     */
    public static void downloadFile(String host, int port, Map props,
            String ftpPath, OutputStream os) throws FTPException, IOException {

        FTPClient client = null;

        // If createFTPClient throws, client stays null and the finally skips disconnect, because
        // that method has already disconnected.
        try {
            // 创建客户端
            client = createFTPClient(host, port, props);

            // 下载文件
            if (!client.retrieveFile(ftpPath, os)) {
                // A false return from retrieveFile means the transfer did not complete; the
                // server's reply text is kept in the exception.
                throw new FTPException("下载文件失败,返回的错误为:"
                        + client.getReplyString());
            }
        } finally {
            // The caller's stream is closed here even on success, so callers cannot write to it
            // afterwards.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // 关闭时候的异常可以忽略
                }
            }
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * 上传文件
     * 
     * @param host
     *            FTP地址
     * @param port
     *            FTP端口
     * @param props
     *            <ul>
     *            <li>username </li>
     *            <li>password </li>
     *            <li>controlEncoding</li>
     *            <li>dataTimeout毫秒为单位</li>
     *            <li>fileType 默认为binary</li>
     *            </ul>
     * @param ftpPath
     *            要保存的全路径
     * @param is
     *            上传文件的输入流
     * @throws FTPException
     *             FTP错误
     * @throws IOException
     *             输入输出错误
     */
    public static void uploadFile(String host, int port, Map props,
            String ftpPath, InputStream is) throws FTPException, IOException {
        FTPClient client = null;

        try {
            // 创建客户端
            client = createFTPClient(host, port, props);

            // 上传文件
            if (!client.storeFile(ftpPath, is)) {
                throw new FTPException("上传文件失败,返回的错误为:"
                        + client.getReplyString());
            }
        } finally {
            // The input stream is closed whether or not the store succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // 关闭时候的异常可以忽略
                }
            }
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * 上传文件
     * 
     * @param host
     *            FTP地址
     * @param port
     *            FTP端口
     * @param props
     *            <ul>
     *            <li>username </li>
     *            <li>password </li>
     *            <li>controlEncoding</li>
     *            <li>dataTimeout毫秒为单位</li>
     *            </ul>
     * @param ftpDir
     *            上传到ftp所属的目录
     * @param file
     *            要上传的文件或者文件夹
     * @throws FTPException
     *             FTP错误
     * @throws IOException
     *             输入输出错误
     */
    public static void uploadFile(String host, int port, Map props,
            String ftpDir, File file) throws FTPException, IOException {
        FTPClient client = null;

        try {
            // 创建客户端
            client = createFTPClient(host, port, props);

            // A null or empty ftpDir uploads into the login directory; a directory that cannot be
            // entered aborts before anything is stored. Binary mode is then forced whatever
            // fileType says.
            if (ftpDir != null && ftpDir.length() > 0) {
                // 设置ftp的当前目录
                if (!client.changeWorkingDirectory(ftpDir)) {
                    throw new FTPException("访问FTP的目录[" + ftpDir
                            + "]失败,返回的错误为:" + client.getReplyString());
                }
            }

            // 设置上传的格式
            client.setFileType(FTP.BINARY_FILE_TYPE);

            // The recursive walk starts in the current remote directory and stops at the first
            // error string, which becomes the exception message.
            String error = _uploadFile(client, file);
            if (error != null) {
                throw new FTPException("上传文件或者文件夹失败,返回的错误为:" + error);
            }

        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * 上传文件或者文件夹
     * 
     * @param client
     *            ftp客户端
     * @param file
     *            文件或者文件夹
     * @return 返回null，表示操作成功，否则为错误信息，指明失败的地方
     * @throws IOException
     *             输入输出错误
     */
    private static String _uploadFile(FTPClient client, File file)
            throws IOException {
        // A plain file is stored under its own name in the current remote directory; anything else
        // is treated as a folder. For example, a local folder "logs" holding a.txt makes or reuses
        // remote "logs", enters it, stores a.txt, then returns to the parent.
        String name = file.getName();
        if (file.isFile()) { // 如果是文件就上传文件
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            try {
                if (!client.storeFile(name, is)) {
                    // 上传文件失败
                    return client.getReplyString();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            // 如果是文件夹，就建立文件夹，然后递归
            int replyCode = client.mkd(name);
            // Reply 257 means the folder was created; 550 is also let through, so an existing
            // folder does not stop the walk, and the following changeWorkingDirectory decides
            // whether the folder can be used.
            if (replyCode != FTPReply.PATHNAME_CREATED && replyCode != FTPReply.FILE_UNAVAILABLE) {
                // 建立文件夹失败
                return client.getReplyString();
            }

            if (client.changeWorkingDirectory(name)) {
                // listFiles returns null for a folder that cannot be listed; that case and an
                // empty folder both upload nothing inside it.
                File fs[] = file.listFiles();
                if (fs != null && fs.length > 0) {
                    for (int i = 0; i < fs.length; i++) {
                        String ret = _uploadFile(client, fs[i]);
                        // On an error the walk returns at once without going back to the parent,
                        // which does not matter because the caller disconnects.
                        if (ret != null) { return ret; }
                    }
                }
            } else {
                return client.getReplyString();
            }

            // 上传完毕后回到父目录
            if (!client.changeToParentDirectory()) {
                // 回到父目录失败
                return client.getReplyString();
            }
        }

        return null;
    }

    /**
     * Runs a single download by hand, taking the host from the first argument when one is given,
     * and prints the stack trace of any failure.
     */
    public static void main(String[] args) {
        System.out.println("------------------> start");

        Map props = new HashMap();
        props.put(PROP_USERNAME, "weblogic");
        props.put(PROP_PASSWORD, "<password>");
        props.put(PROP_CONTROL_ENCODING, "gb2312");

        try {
            downloadFile(args.length > 0 ? args[0] : "203.0.113.10", -1, props,
                    "example/log/大前置.rar", new FileOutputStream(
                            "e:\\erwqrewqr"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (FTPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("--------------------------> end");
    }
}
