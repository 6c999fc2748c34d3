/*
 * Starts the socket servers through ServerManagerStartup once for the class, after registering the
 * host's business services, and stops them after the last test. The tests send over TCP to those
 * servers, receive raw bytes through TCI.receive, check that a connection finding every worker
 * busy is closed, and check that a controller set for one datagram wins over the factory.
 * notifyService puts each request it gets into the notified queue, which the asynchronous tests
 * poll.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorneno.tci.example.Example;
import com.lorneno.tci.server.weblogic.ServerManagerShutdown;
import com.lorneno.tci.server.weblogic.ServerManagerStartup;

import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.core.service.LocalDispatcher;

/**
 * TCP send and receive, and the socket servers of tci-servers.xml started by the startup hook.
 */
public class TcpSendReceiveTest {
    /**
     * Capacity ten: add throws IllegalStateException if more than ten requests wait unpolled.
     */
    private static final BlockingQueue notified = new ArrayBlockingQueue(10);

    @BeforeClass
    public static void startServers() throws Exception {
        // Registers queryService on tciapp of the default delegator before the servers start.
        LocalDispatcher dispatcher = Example.host();
        dispatcher.addService("notifyService", new LocalDispatcher.Service() {
            public Map invoke(Map context) {
                // Runs on a server thread, hence a blocking queue the test thread can wait on.
                notified.add(context.get("ProjectQuery"));
                return null;
            }
        });
        new ServerManagerStartup().startup("tci", new Hashtable());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        new ServerManagerShutdown().shutdown("tci", new Hashtable());
    }

    /**
     * Package-private so TcpRulesTest can reuse it; entries pair up as key then value.
     */
    static Map map(String[] keysAndValues) {
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void requestResponseRoundTripThroughTheServer() throws Exception {
        Map answer = (Map) TCI.send("tcp", "demo", "query",
                map(new String[] {"TXCODE", "Q001", "NAME", "Alice", "AMOUNT", "120"}));
        // queryService doubles AMOUNT, so 120 gives TOTAL 240.
        assertEquals(map(new String[] {"RESULT", "00", "TOTAL", "240", "GREETING", "Hello, Alice",
                "CURRENCY", "CNY"}), answer);
    }

    @Test
    public void requestModeSendGivesAnEmptyMapAndTheServerCallsTheService() throws Exception {
        Map answer = TCI.send("demo", "notify", map(new String[] {"TXCODE", "N001", "MESSAGE", "paid"}));
        assertTrue(answer.isEmpty());
        // Waits up to ten seconds, since the service runs after send has returned; a timeout
        // yields null and fails the comparison.
        Map received = (Map) notified.poll(10, TimeUnit.SECONDS);
        assertEquals(map(new String[] {"TXCODE", "N001", "MESSAGE", "paid"}), received);
    }

    @Test
    public void aConnectionThatFindsEveryWorkerBusyIsClosed() throws Exception {
        // The first connection is expected to take every worker on port 47005, so the second is
        // closed at once and read returns -1 within the three-second timeout.
        Socket idle = new Socket("127.0.0.1", 47005);
        Socket refused = new Socket("127.0.0.1", 47005);
        try {
            refused.setSoTimeout(3000);
            assertEquals(-1, refused.getInputStream().read());
        } finally {
            refused.close();
            idle.close();
        }
    }

    @Test
    public void receiveSyncAnswersWithTheSendDatagramAndItsSubDatagram() throws Exception {
        // The request carries 00000021; queryService doubles it to 42, padded to ten digits, and
        // the greeting and currency follow, split by |.
        byte[] answer = (byte[]) TCI.receive("tcp", "demo", "serve-query", "Q001Bob       00000021".getBytes());
        assertEquals("0000000042Hello, Bob|CNY", new String(answer));
    }

    @Test
    public void receiveAsyncCallsTheServiceAndAnswersNothing() throws Exception {
        // An asynchronous receive answers with an empty array; the request must already be queued
        // when the one-second poll runs.
        byte[] answer = (byte[]) TCI.receive("demo", "serve-notify", "N002late            ".getBytes());
        assertEquals(0, answer.length);
        assertEquals(map(new String[] {"TXCODE", "N002", "MESSAGE", "late"}), notified.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aControllerSetForOneDatagramComesBeforeTheFactory() throws Exception {
        final Map reply = map(new String[] {"FROM", "custom"});
        ITCISendController custom = new CustomController(reply);
        // Set only for datagram custom of demo; query still gets the factory's TCPSendController,
        // as the next check shows.
        ControllerManager.getInstance().setController("tcp", "Send", "demo", "custom", custom);
        // assertSame: the very map instance the controller holds must come back.
        assertSame(reply, TCI.send("tcp", "demo", "custom", new HashMap()));
        assertTrue(ControllerManager.getInstance().getController("tcp", "Send", "demo", "query")
                instanceof com.lorneno.tci.impl.TCPSendController);
    }

    private static class CustomController extends AbstractTCIController implements ITCISendController {
        private final Map reply;

        CustomController(Map reply) {
            this.reply = reply;
        }

        public Object send(Object obj) {
            return reply;
        }
    }
}
