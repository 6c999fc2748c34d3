/*
 * Fetches a file from an FTP server and turns it into a map. receive reads the FileDef registered
 * for this controller's project and datagram, downloads remoteDir plus the file name into memory,
 * keeps a copy under localDir through resolveLocalFile, and hands the bytes to
 * FileReceiveConverter, whose map is the result. The local write comes before conversion, so the
 * copy exists even when parsing fails.
 */
package com.lorneno.tci.file;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCIReceiveController;
import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.file.def.FileDef;
import com.lorneno.tci.log.TCILogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 通过file的方式，接受处理ftp数据的controller
 * 
 */
public class FTPFileReceiveController extends AbstractTCIController implements
        ITCIReceiveController {
    private static final TCILogger logger = TCILogger
            .getLogger(FTPFileReceiveController.class);

    public Object receive(Object data) throws TCIException {
        if (!(data instanceof FileReceiveData)) {
            throw new TCIException("对象必须是FileReceiveData类型");
        }

        FileReceiveData fileData = (FileReceiveData) data;

        // 根据配置文件，以及数据，装载内存数据到byte[]
        FileDef fileDef = getFileDef();
        Map props = fileDef.getProperties();

        // host的含义：ftp地址
        String host = (String) props.get("host");
        if (host == null || host.trim().length() == 0) {
            throw new TCIException("必须设置host属性的值");
        }

        // 端口，-1表示使用默认端口
        String port = (String) props.get("port");
        if (port == null || port.trim().length() == 0) {
            // -1 tells FTPUtil to connect on the default port; a non-numeric value is caught below
            // as NumberFormatException.
            port = "-1";
        }

        // 下载ftp文件的内容写入到这个流中
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // 远程ftp目录
        String remoteDir = (String) props.get("remoteDir");
        // Unlike host, an all-space remoteDir is not treated as empty. A value such as "in"
        // becomes "in/", so the path sent is "in/" followed by the file name.
        if (remoteDir == null || remoteDir.length() == 0) {
            remoteDir = "/";
        } else {
            if (!remoteDir.endsWith("/")) {
                remoteDir = remoteDir + "/";
            }
        }

        try {
            // 下载ftp的文件
            FTPUtil.downloadFile(host, Integer.parseInt(port), props, remoteDir
                    + fileData.getFileName(), bos);
        } catch (NumberFormatException e) {
            throw new TCIException("port属性错误，必须是整形，现在为：" + port, e);
        } catch (FTPException e) {
            throw new TCIException("从ftp服务器下载文件失败，要下载的文件为："
                    + fileData.getFileName(), e);
        } catch (IOException e) {
            throw new TCIException("从ftp服务下载文件的时候出现输入输出异常", e);
        } finally {
            try {
                // downloadFile has already closed this stream; closing a ByteArrayOutputStream has
                // no effect, so toByteArray below still returns the downloaded content.
                bos.close();
            } catch (IOException e) {
                // 关闭流发生错误，可以放心忽略
            }
        }

        byte[] bytes = bos.toByteArray();

        // 根据配置，把内容形成文件内容
        FileOutputStream fos = null;
        try {
            // 把文件内容写入到本地
            fos = new FileOutputStream(resolveLocalFile((String) props
                    .get("localDir"), fileData.getFileName()));
            fos.write(bytes);
        } catch (IOException e) {
            throw new TCIException("把文件写入到本地的时候失败，本地文件名为："
                    + fileData.getFileName(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 关闭流发生错误，可以放心忽略
                }
            }
        }

        // 根据fileDef解析bytes到map
        FileReceiveConverter converter = new FileReceiveConverter();
        return converter.toMap(fileDef, bytes);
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
        // Both paths are made canonical so ".." and links are resolved before comparing: with
        // localDir "/data/in" and fileName "../x" the target is /data/x, which does not start with
        // "/data/in/" and is rejected. The appended separator keeps "/data/inbox/x" from matching
        // "/data/in". A null localDir makes both File objects relative to the working directory.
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
        // The repository key is the type "file_ftp", the direction "Receive", and the project and
        // datagram names from this controller's config.
        return (FileDef) ObjectRepository.getDefault().getObject("file_ftp",
                "Receive", getConfig().getProjectName(),
                getConfig().getDatagramName());
    }
}
