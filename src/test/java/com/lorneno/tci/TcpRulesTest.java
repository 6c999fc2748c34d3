/*
 * Exercises the TCP datagram rules of the "rules" set. encode builds send bytes from a map through
 * TCPControllerHelper, decode parses receive bytes back into a map, and assertRefused expects a
 * TCIException. The tests cover fixed-length fields, separators, counts and dynamic lengths, body
 * sub-datagrams chosen by a condition, map-set lookups, and each read-conf mode against a live
 * local socket peer. They also cover errors reported by TCI and ControllerManager, and jobs handed
 * to a one-worker WorkerList.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorneno.tci.def.TCPReadConf;
import com.lorneno.tci.impl.TCPControllerHelper;
import com.lorneno.tci.server.ServerConfig;
import com.lorneno.tci.server.impl.DefaultServer;
import com.lorneno.tci.server.impl.IWorkerFactory;
import com.lorneno.tci.server.impl.Worker;
import com.lorneno.tci.server.impl.WorkerList;
import com.lorneno.tci.util.SocketUtil;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The rules TCP send and receive rest on: datagram layouts both ways, read-conf modes and reported
 * errors.
 */
public class TcpRulesTest {

    /**
     * Delegates to TcpSendReceiveTest.map, which pairs alternate entries as key then value, so the
     * array length must be even.
     */
    private static Map map(String[] keysAndValues) {
        return TcpSendReceiveTest.map(keysAndValues);
    }

    /**
     * Looks up the send datagram, serializes data with it and makes a String with the platform
     * charset, so expected strings below are plain ASCII.
     */
    private static String encode(String datagram, Map data) throws TCIException {
        return new String(TCPControllerHelper.toByteBuffer(
                TCPControllerHelper.getSendDatagram("rules", datagram), data));
    }

    private static Map decode(String datagram, String bytes) throws TCIException {
        Map map = TCPControllerHelper.toMapForTCP(
                TCPControllerHelper.getReceiveDatagram("rules", datagram), bytes.getBytes(), null);
        // Takes out keys that are not datagram fields, so the result can be compared with equals
        // against maps of field values only.
        TCPControllerHelper.removeKeys(map);
        return map;
    }

    /**
     * Fails with message unless call throws TCIException; any other exception escapes and fails
     * the test as well.
     */
    private static void assertRefused(String message, Callable call) throws Exception {
        try {
            call.call();
            fail(message);
        } catch (TCIException expected) {
        }
    }

    /**
     * Defined here so the anonymous bodies below may throw checked exceptions without returning a
     * value.
     */
    private interface Callable {
        void call() throws Exception;
    }

    @Test
    public void fixedLengthPadsStripsCutsAndRefuses() throws Exception {
        // A is five wide and padded with spaces on the right (ab becomes "ab   "), B is four wide
        // with zeros on the left (7 becomes 0007), and C takes three bytes, giving twelve.
        assertEquals("ab   0007xyz", encode("s-fixed", map(new String[] {"A", "ab", "B", "7", "C", "xyz"})));
        // An overlong value is cut to the field width: abcdefg keeps its first five bytes, abcde.
        assertEquals("abcde0007xyz",
                encode("s-fixed", map(new String[] {"A", "abcdefg", "B", "7", "C", "xyz"})));
        // Decoding removes the padding both ways: "ab   " yields ab and 0007 yields 7.
        assertEquals(map(new String[] {"A", "ab", "B", "7", "C", "xyz"}), decode("r-fixed", "ab   0007xyz"));
        // C at length 1 must be refused, because its field has no complement to pad with, unlike A
        // and B.
        assertRefused("a value shorter than a field without complement", new Callable() {
            public void call() throws Exception {
                encode("s-fixed", map(new String[] {"A", "ab", "B", "7", "C", "x"}));
            }
        });
        // Seven bytes cannot fill the twelve the fixed fields need, so decoding must fail rather
        // than return partial fields.
        assertRefused("bytes shorter than the fixed fields", new Callable() {
            public void call() throws Exception {
                decode("r-fixed", "ab   00");
            }
        });
        // With r-window, eight bytes that run past its fixed-length structure must be refused
        // rather than have the surplus ignored.
        assertRefused("a record running past its fixed-length structure", new Callable() {
            public void call() throws Exception {
                decode("r-window", "abcdeXYZ");
            }
        });
    }

    @Test
    public void constantSeparatorCountAndDynamicLengthBothWays() throws Exception {
        List items = new ArrayList();
        items.add(map(new String[] {"CODE", "p1", "QTY", "3"}));
        items.add(map(new String[] {"CODE", "p2", "QTY", "4"}));
        // HDR is given a value the output does not carry; the constant HD appears in its place.
        Map data = map(new String[] {"HDR", "ignored", "X", "ab", "Y", "", "CNT", "2", "LEN", "05", "DATA", "hello"});
        // ITEMS holds one map per repeated record; CNT 2 matches its size.
        data.put("ITEMS", items);
        // Traced by the expected bytes: constant HD, X ab followed by |, the empty Y followed by
        // CRLF, CNT 2, the records p1 3 and p2 4, then LEN 05 and the five bytes hello.
        assertEquals("HDab|\r\n2p13p2405hello", encode("s-layout", data));

        Map parsed = decode("r-layout", "HDab|\r\n2p13p2405hello");
        // Decoding yields the constant HD, not the value sent, so the expected map is set to match
        // before comparing; ITEMS must come back as an equal List of maps.
        data.put("HDR", "HD");
        assertEquals(data, parsed);
    }

    @Test
    public void bodySubDatagramIsChosenByCondition() throws Exception {
        // TYPE A selects the sub-datagram that writes AVAL with nothing after it; BVAL is left
        // out.
        assertEquals("Axyz", encode("s-body", map(new String[] {"TYPE", "A", "AVAL", "xyz", "BVAL", "no"})));
        // TYPE B selects the other sub-datagram, which writes BVAL followed by a comma.
        assertEquals("Bxyz,", encode("s-body", map(new String[] {"TYPE", "B", "AVAL", "no", "BVAL", "xyz"})));
        // Decoding also chooses by the leading TYPE, so only the chosen sub-datagram's field
        // appears in the map.
        assertEquals(map(new String[] {"TYPE", "A", "AVAL", "xyz"}), decode("r-body", "Axyz"));
        assertEquals(map(new String[] {"TYPE", "B", "BVAL", "xyz"}), decode("r-body", "Bxyz,"));
    }

    @Test
    public void additionDataIsMappedThroughTheMapSet() throws Exception {
        // The CODE read, 02, is looked up in the map set to fill CODE_NAME.
        assertEquals(map(new String[] {"CODE", "02", "CODE_NAME", "Card"}), decode("r-map", "02|"));
        // An empty CODE gives an empty CODE_NAME rather than a missing one.
        assertEquals(map(new String[] {"CODE", "", "CODE_NAME", ""}), decode("r-map", "|"));
        // A code with no entry still puts the CODE_NAME key in the map, holding null.
        assertEquals(map(new String[] {"CODE", "09", "CODE_NAME", null}), decode("r-map", "09|"));
    }

    /** A peer that writes its chunks with a pause between them, then closes. */
    private static String read(final String[] chunks, String mode, String value) throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort below.
        final ServerSocket server = new ServerSocket(0);
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    OutputStream out = socket.getOutputStream();
                    for (int i = 0; i < chunks.length; i++) {
                        out.write(chunks[i].getBytes());
                        out.flush();
                        // The pause makes each chunk likely to arrive as its own read, so
                        // readBuffer has to assemble one frame across several reads.
                        Thread.sleep(100);
                    }
                    // Closing ends the stream, which the eof mode needs before it can finish.
                    socket.close();
                } catch (Exception e) {
                    // A failure in the peer is only printed; the reader then sees a short frame or
                    // hits its timeout.
                    e.printStackTrace();
                }
            }
        };
        peer.start();
        // The listening socket already exists, so connecting does not depend on the peer thread
        // having reached accept.
        Socket socket = new Socket("127.0.0.1", server.getLocalPort());
        try {
            // A five-second timeout stops a read that never completes from blocking the test.
            socket.setSoTimeout(5000);
            // Reads one frame as described by mode and value; any bytes after the frame are left
            // unread.
            return new String(SocketUtil.readBuffer(socket, new TCPReadConf(mode, value)));
        } finally {
            socket.close();
            server.close();
            // Waits for the peer, which has pauses of its own and ends once its writes finish or
            // fail.
            peer.join();
        }
    }

    @Test
    public void eachReadConfModeReadsItsFrame() throws Exception {
        // eof reads until the peer closes, so both chunks are joined.
        assertEquals("abcdef", read(new String[] {"abc", "def"}, "eof", null));
        // fix reads exactly ten bytes, leaving xyz behind.
        assertEquals("1234567890", read(new String[] {"12345", "67890xyz"}, "fix", "10"));
        // Traced by the expected result: two leading bytes XY, a four-digit length 0005 padded
        // with 0x30 ('0') characters, then the five bytes hello it counts; MORE stays unread.
        assertEquals("XY0005hello", read(new String[] {"X", "Y00", "05hel", "loMORE"}, "dynamic",
                "2,exclude,0,fix,4,right,0x30"));
        // The length 12 ends at the 0x7c separator |, and the expected 12|123456789 is twelve
        // bytes in all, so with include the count covers the length field and separator too.
        assertEquals("12|123456789", read(new String[] {"12|1234", "56789rest"}, "dynamic",
                "0,include,0,separator,0x7c"));
        // Reading stops right after CR LF, even though the two bytes arrive in separate chunks.
        assertEquals("line1\r\n", read(new String[] {"line1\r", "\nline2"}, "by_end_bytes", "0x0d,0x0a"));
    }

    @Test
    public void errorsAreReported() throws Exception {
        final Map data = map(new String[] {"A", "ab", "B", "7", "C", "xyz"});
        assertRefused("unknown datagram", new Callable() {
            public void call() throws Exception {
                // The rules set has no datagram named missing.
                TCI.send("tcp", "rules", "missing", data);
            }
        });
        assertRefused("unsupported type", new Callable() {
            public void call() throws Exception {
                // x25 is not a supported transport type.
                TCI.send("x25", "rules", "s-fixed", data);
            }
        });
        assertRefused("unsupported direction", new Callable() {
            public void call() throws Exception {
                // Sideways is not a valid direction, so getController must refuse it.
                ControllerManager.getInstance().getController("tcp", "Sideways", "rules", "s-fixed");
            }
        });
        assertRefused("send datagram without <send/>", new Callable() {
            public void call() throws Exception {
                // s-fixed encodes fine through the helper, yet a full send through TCI must fail
                // because the datagram has no <send/> element.
                TCI.send("tcp", "rules", "s-fixed", data);
            }
        });
        assertRefused("the reserved key __bytes__", new Callable() {
            public void call() throws Exception {
                // r-reserved uses the reserved key __bytes__, which must be refused when decoding
                // with it.
                decode("r-reserved", "xy");
            }
        });
    }

    /** Hands jobs to a pool of one the way DefaultServer.doWork does, as fast as the worker comes back. */
    @Test
    public void everyHandOffToAWorkerRuns() throws Exception {
        ServerConfig config = new ServerConfig();
        config.setName("hand-offs");
        DefaultServer server = new DefaultServer();
        server.init(config);
        // A one-element array lets the anonymous worker raise a count the test thread reads; both
        // sides synchronize on it.
        final int[] done = new int[1];
        // Pool size 1: get returns the one worker when it is free and null while it is busy, which
        // the loop's null check handles.
        WorkerList list = new WorkerList(server, new IWorkerFactory() {
            public Worker createWorker() {
                return new Worker() {
                    protected void working() {
                        synchronized (done) {
                            done[0]++;
                        }
                    }
                };
            }
        }, 1);
        long deadline = System.currentTimeMillis() + 5000;
        // Spins on get and hands off again as soon as the worker is back, until 20000 hand-offs or
        // the five-second deadline; only non-null gets count.
        for (int handed = 0; handed < 20000 && System.currentTimeMillis() < deadline;) {
            Worker worker = list.get();
            if (worker != null) {
                // The job is null; the working override above ignores it.
                worker.doWork(null);
                handed++;
            }
        }
        // Waits, within the same deadline, for the last job to finish.
        while (list.getWorkingWorkerSize() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        assertEquals(0, list.getWorkingWorkerSize());
        synchronized (done) {
            // Each of the 20000 hand-offs must have run working once; a lost hand-off or a missed
            // deadline shows as a smaller count.
            assertEquals(20000, done[0]);
        }
        list.dispose();
    }
}
