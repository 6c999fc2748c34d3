/*
 * Turns a map into file content and puts it on an FTP server. send looks up the FileDef for this
 * controller's project and datagram, converts the data with FileSendConverter, writes the bytes
 * under localDir through resolveLocalFile, then uploads the same bytes to remoteDir plus the file
 * name. Because the local write comes first, a missing host or a bad port is only reported after
 * the local file exists; on success the method returns null.
 */
package com.lorneno.tci.file;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCISendController;
import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.file.def.FileDef;
import com.lorneno.tci.log.TCILogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 通过ftp的方式，把内容作为文件发到某个地址
 * 
 */
public class FTPFileSendController extends AbstractTCIController implements
        ITCISendController {
    private static final TCILogger logger = TCILogger
            .getLogger(FTPFileSendController.class);

    public Object send(Object data) throws TCIException {
        if (!(data instanceof FileSendData)) {
            throw new TCIException("对象必须是FileSendData类型");
        }

        FileSendData sendData = (FileSendData) data;

        // 根据配置文件，以及数据，装载内存数据到byte[]
        FileDef fileDef = getFileDef();
        Map props = fileDef.getProperties();

        // 根据fileDef把map转化为byte[]
        FileSendConverter converter = new FileSendConverter();
        // Conversion happens before any file or network access, so a data error leaves neither a
        // local copy nor an upload.
        byte[] bytes = converter.toBytes(fileDef, sendData.getData());

        // 把文件内容保存到localDir属性指定的本地目录
        FileOutputStream fos = null;
        try {
            // 把文件内容写入到本地
            fos = new FileOutputStream(resolveLocalFile((String) props
                    .get("localDir"), sendData.getFileName()));
            fos.write(bytes);
        } catch (IOException e) {
            throw new TCIException("保存本地文件的时候出现异常，文件："
                    + sendData.getFileName(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 关闭流发生错误，可以放心忽略
                }
            }
        }

        // host的含义：ftp地址
        String host = (String) props.get("host");
        if (host == null || host.trim().length() == 0) {
            throw new TCIException("必须设置host属性的值");
        }

        // 端口，-1表示使用默认端口
        String port = (String) props.get("port");
        if (port == null || port.trim().length() == 0) {
            // -1 lets FTPUtil use the default FTP port.
            port = "-1";
        }

        // 远程ftp目录
        String remoteDir = (String) props.get("remoteDir");
        // Null or empty means the server root; otherwise a trailing slash is ensured so the file
        // name can be appended directly.
        if (remoteDir == null || remoteDir.length() == 0) {
            remoteDir = "/";
        } else {
            if (!remoteDir.endsWith("/")) {
                remoteDir = remoteDir + "/";
            }
        }

        try {
            // 上传ftp的文件
            FTPUtil.uploadFile(host, Integer.parseInt(port), props, remoteDir
                    + sendData.getFileName(), new ByteArrayInputStream(bytes));
        } catch (NumberFormatException e) {
            throw new TCIException("port属性错误，必须是整形，现在为：" + port, e);
        } catch (FTPException e) {
            throw new TCIException("上传文件到ftp服务失败", e);
        } catch (IOException e) {
            throw new TCIException("上传文件到ftp服务出现输入输出异常", e);
        }

        return null;
    }

    /**
     * 得到localDir目录下的本地文件，文件必须位于localDir目录之内
     * 
     * @param localDir
     *            本地目录
     * @param fileName
     *            文件名
     * @return 本地文件
     * @throws TCIException
     *             文件不在本地目录之内
     * @throws IOException
     *             输入输出异常
     */
    private static File resolveLocalFile(String localDir, String fileName)
            throws TCIException, IOException {
        // Canonical paths resolve ".." first: localDir "/out" with fileName "sub/../a.txt" gives
        // /out/a.txt and passes, while "../a.txt" gives /a.txt and fails the prefix test against
        // "/out/".
        File target = new File(localDir, fileName);
        String basePath = new File(localDir, ".").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new TCIException("文件名不在本地目录之内：" + fileName);
        }
        return target;
    }

    /**
     * 得到文件的fileDef
     * 
     * @return fileDef
     * @throws TCIException
     *             取得失败
     */
    private FileDef getFileDef() throws TCIException {
        // Looks up the definition stored under "file_ftp" and "Send" for the configured project
        // and datagram.
        return (FileDef) ObjectRepository.getDefault().getObject("file_ftp",
                "Send", getConfig().getProjectName(),
                getConfig().getDatagramName());
    }
}
