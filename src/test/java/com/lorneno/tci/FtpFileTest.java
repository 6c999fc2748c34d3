package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorneno.tci.file.FTPException;
import com.lorneno.tci.file.FTPUtil;
import com.lorneno.tci.file.FileReceiveConverter;
import com.lorneno.tci.file.FileReceiveData;
import com.lorneno.tci.file.FileSendConverter;
import com.lorneno.tci.file.FileSendData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FTP file send and receive against a real FTP server on 127.0.0.1, and the file converters.
 */
public class FtpFileTest {
    /**
     * Characters 0 to 9 hold ST and the space-padded account A1, 10 to 15 the zero-padded amount
     * 125, and 16 to 17 the mapped kind. Index 18 is a pipe, and then come the count, the two
     * comma-terminated items, the note length, the note and the trailer.
     */
    private static final String RECORD = "STA1      00012502|2p13,p210,05helloend\n";
    /**
     * Root of the FTP user, so the remote path out/x is target/ftp-home/out/x on disk; the tests
     * read and seed remote files through it.
     */
    private static final File home = new File("target/ftp-home");
    /**
     * Tests expect the local copies of sent and received files here.
     */
    private static final File local = new File("target/ftp-local");
    private static FtpServer server;

    @BeforeClass
    public static void startFtpServer() throws Exception {
        new File(home, "out").mkdirs();
        local.mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Fixed port shared with the definitions and with the direct FTPUtil call below; if it is
        // busy, setup fails for the whole class.
        listener.setPort(47021);
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tci");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the server would refuse the uploads in the send tests.
        user.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
        users.save(user);
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
    }

    @AfterClass
    public static void stopFtpServer() {
        server.stop();
    }

    /**
     * Send-side values: ITEMS is a List of Maps with one Map per repeated item, and TRAILER
     * includes the newline that ends the record.
     */
    private static Map statement() {
        Map data = new HashMap();
        data.put("ACCOUNT", "A1");
        data.put("AMOUNT", "125");
        data.put("KIND", "card");
        data.put("COUNT", "2");
        List items = new ArrayList();
        items.add(item("p1", "3"));
        items.add(item("p2", "10"));
        data.put("ITEMS", items);
        data.put("NOTE_LEN", "05");
        data.put("NOTE", "hello");
        data.put("TRAILER", "end\n");
        return data;
    }

    private static Map item(String code, String qty) {
        Map item = new HashMap();
        item.put("CODE", code);
        item.put("QTY", qty);
        return item;
    }

    /** The statement as the "in" definition reads it back. */
    private static Map received() {
        // Parsing under in yields every sent value plus HEAD and BRANCH, which statement() does
        // not contain.
        Map data = statement();
        data.put("HEAD", "ST");
        data.put("BRANCH", "north");
        return data;
    }

    /**
     * Dispatches on the type of call[0]: FileSendData goes through TCI.send, FileReceiveData
     * through TCI.receive, and a Map straight to FileSendConverter, with call[1] as the datagram
     * name. Only TCIException counts as a refusal; any other exception propagates and fails the
     * test.
     */
    private static void assertRefused(String message, Object[] call) throws Exception {
        try {
            if (call[0] instanceof FileSendData) {
                TCI.send("file_ftp", "files", (String) call[1], call[0]);
            } else if (call[0] instanceof FileReceiveData) {
                TCI.receive("file_ftp", "files", (String) call[1], call[0]);
            } else {
                FileSendConverter.toBytes("files", (String) call[1], (Map) call[0]);
            }
            fail(message);
        } catch (TCIException expected) {
        }
    }

    @Test
    public void sendWritesTheRecordKeepsALocalCopyAndUploads() throws Exception {
        // The file_ftp send returns null; both the local copy and the uploaded file must hold
        // exactly RECORD.
        assertEquals(null, TCI.send("file_ftp", "files", "out", new FileSendData("sent.txt", statement())));
        assertEquals(RECORD, new String(Files.readAllBytes(new File(local, "sent.txt").toPath())));
        assertEquals(RECORD, new String(Files.readAllBytes(new File(home, "out/sent.txt").toPath())));
    }

    @Test
    public void receiveDownloadsKeepsALocalCopyAndParses() throws Exception {
        // Writes the remote file straight into the server's home directory on disk.
        Files.write(new File(home, "out/got.txt").toPath(), RECORD.getBytes());
        Map map = (Map) TCI.receive("file_ftp", "files", "in", new FileReceiveData("got.txt"));
        assertEquals(received(), map);
        assertEquals(RECORD, new String(Files.readAllBytes(new File(local, "got.txt").toPath())));
    }

    @Test
    public void theConvertersAloneWorkOnBytesStreamsAndFiles() throws Exception {
        // No server is needed here: toMap must give the same map for bytes, an InputStream and a
        // File.
        assertEquals(RECORD, new String(FileSendConverter.toBytes("files", "out", statement())));
        assertEquals(received(), FileReceiveConverter.toMap("files", "in", RECORD.getBytes()));
        assertEquals(received(), FileReceiveConverter.toMap("files", "in", new ByteArrayInputStream(RECORD.getBytes())));
        File file = new File(local, "record.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(RECORD.getBytes());
        out.close();
        assertEquals(received(), FileReceiveConverter.toMap("files", "in", file));
    }

    @Test
    public void lineFieldsTakeLinesByNumber() throws Exception {
        Map map = FileReceiveConverter.toMap("files", "lines", "h1\nskip\nb1\nb2\n".getBytes());
        assertEquals("h1\n", map.get("FIRST"));
        assertEquals("b1\nb2\n", map.get("LAST"));
    }

    @Test
    public void mappedFieldsAreRefusedWithoutAnEntry() throws Exception {
        Map data = statement();
        // cheque has no entry in KIND's map, so the send must be refused rather than written
        // unmapped.
        data.put("KIND", "cheque");
        assertRefused("a value with no entry in its map", new Object[] {data, "out"});
        // A non-String value in a mapped field must also end in TCIException.
        data.put("KIND", new Integer(1));
        assertRefused("a mapped value that is not a String", new Object[] {data, "out"});
        try {
            // Replacing the mapped code 02 with 07 leaves the received KIND without a map entry.
            FileReceiveConverter.toMap("files", "in", RECORD.replace("02|", "07|").getBytes());
            fail("a received value with no entry in its map");
        } catch (TCIException expected) {
        }
    }

    @Test
    public void fixedLengthWithoutComplementMustFit() throws Exception {
        Map data = statement();
        data.put("COUNT", "12");
        // Index 19 is the first character after the pipe, where COUNT starts, so only the first
        // character of the value 12 is checked.
        assertEquals('1', new String(FileSendConverter.toBytes("files", "out", data)).charAt(19));
        // An empty value is shorter than the field, and with no complement to pad it the send must
        // be refused.
        data.put("COUNT", "");
        assertRefused("a value shorter than a field without complement", new Object[] {data, "out"});
    }

    @Test
    public void ftpErrorsAndALocalNameOutsideLocalDirAreRefused() throws Exception {
        // ../escape.txt would land beside the local directory; the send must be refused, and the
        // next line checks that no file was created there.
        assertRefused("a file name leaving localDir", new Object[] {new FileSendData("../escape.txt", statement()), "out"});
        assertTrue(!new File(local.getParentFile(), "escape.txt").exists());
        // missing.txt was never put on the server.
        assertRefused("a missing remote file", new Object[] {new FileReceiveData("missing.txt"), "in"});
        Files.write(new File(home, "out/login.txt").toPath(), RECORD.getBytes());
        // login.txt exists, so the failure can only come from the credentials of the bad-login
        // definition.
        assertRefused("a failed login", new Object[] {new FileReceiveData("login.txt"), "bad-login"});
        File tree = new File(local, "tree");
        tree.mkdirs();
        Files.write(new File(tree, "a.txt").toPath(), RECORD.getBytes());
        // out/tree is a plain file on the server, so uploading the local folder tree to /out must
        // end in FTPException.
        Files.write(new File(home, "out/tree").toPath(), RECORD.getBytes());
        Map props = new HashMap();
        // The direct FTPUtil call takes its login from this map under FTPUtil's own property keys.
        props.put(FTPUtil.PROP_USERNAME, "tci");
        props.put(FTPUtil.PROP_PASSWORD, "secret");
        try {
            FTPUtil.uploadFile("127.0.0.1", 47021, props, "/out", tree);
            fail("a folder whose remote directory is a file");
        } catch (FTPException expected) {
        }
    }
}
