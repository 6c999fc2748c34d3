/*
 * Plays the host for WTC and FML32 tests. host binds a TuxedoConnectionFactory and a user
 * transaction in JNDI, registers the Tuxedo services ACCT_INQ and agent_post and one balance
 * handler under three names, adds balanceService and postService on bankapp, then starts the
 * socket servers. Tests send through TCI with types tcp and fml32 against the bank configuration,
 * write to an SHWorker port directly, receive FML32 buffers and round-trip FML32Converter over
 * each type code. replyType and posted are shared static state that tests set or clear right
 * before they depend on it.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorneno.tci.fml32.FML32Converter;
import com.lorneno.tci.fml32.def.FML32Def;
import com.lorneno.tci.fml32.def.FML32Field;
import com.lorneno.tci.server.weblogic.ServerManagerShutdown;
import com.lorneno.tci.server.weblogic.ServerManagerStartup;
import com.lorneno.tci.util.IOUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.Status;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.service.LocalDispatcher;

import weblogic.transaction.StubUserTransaction;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Ferror;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedCArray;
import weblogic.wtc.jatmi.TypedFML32;
import weblogic.wtc.jatmi.TypedString;

/**
 * TCP over WTC, SHWorker and FML32 send and receive, against Tuxedo services and business services
 * that this test registers as the host.
 */
public class WtcFml32Test {
    /**
     * Bound under tuxedo.services.TuxedoConnection in host, so code under test can look it up by
     * that name and reach the services registered on it.
     */
    private static final TuxedoConnectionFactory tuxedo = new TuxedoConnectionFactory();
    /**
     * Its status after a transactional send tells committed from rolled back.
     */
    private static final StubUserTransaction transaction = new StubUserTransaction();
    /**
     * Accounts recorded by the Tuxedo balance handler and by postService, in call order.
     */
    private static final List posted = new ArrayList();
    /** What ACCT_INQ answers with: "string" or "carray", or anything else for an FML32 buffer. */
    private static String replyType = "string";

    @BeforeClass
    public static void host() throws Exception {
        InitialContext context = new InitialContext();
        context.bind("tuxedo.services.TuxedoConnection", tuxedo);
        context.bind("javax.transaction.UserTransaction", transaction);

        tuxedo.registerService("ACCT_INQ", new TuxedoConnectionFactory.Service() {
            public TypedBuffer service(TypedBuffer request) {
                // The reply is the request string with 1500.25; appended, which wtc-query parses
                // into BALANCE 1500.25.
                String answer = ((TypedString) request).getStringBuffer() + "1500.25;";
                if ("string".equals(replyType)) {
                    return new TypedString(answer);
                }
                TypedCArray carray = new TypedCArray();
                carray.carray = answer.getBytes();
                // Any replyType other than string or carray yields an empty FML32 buffer, which
                // wtc-query cannot parse.
                return "carray".equals(replyType) ? (TypedBuffer) carray : new TypedFML32();
            }
        });
        tuxedo.registerService("agent_post", new TuxedoConnectionFactory.Service() {
            public TypedBuffer service(TypedBuffer request) {
                TypedCArray reply = new TypedCArray();
                // Skips the first two bytes of the request carray, so two length bytes followed by
                // hello give the reply ACK:hello.
                reply.carray = ("ACK:" + new String(((TypedCArray) request).carray, 2,
                        ((TypedCArray) request).carray.length - 2)).getBytes();
                return reply;
            }
        });
        TuxedoConnectionFactory.Service balance = new TuxedoConnectionFactory.Service() {
            public TypedBuffer service(TypedBuffer request) throws TPException {
                try {
                    TypedFML32 in = (TypedFML32) request;
                    // A Ferror from this or any FML call below becomes a TPException in the catch.
                    String account = (String) in.Fget(BankFields.ACCOUNT, 0);
                    // Accounts starting with X fail with a TPReplyException; the transfer test
                    // uses X4 to force a rollback.
                    if (account.startsWith("X")) {
                        throw new TPReplyException("account closed: " + account);
                    }
                    TypedFML32 out = new TypedFML32();
                    out.Fchg(BankFields.ACCOUNT, 0, account);
                    // AMOUNT is 100.5 per MONTHS occurrence: two months give 201.0, as
                    // fml32SendSyncAndAsync expects.
                    out.Fchg(BankFields.AMOUNT, 0, new Double(in.Foccur(BankFields.MONTHS) * 100.5));
                    // Copies MONTHS back one occurrence at a time, keeping their order.
                    for (int i = 0; i < in.Foccur(BankFields.MONTHS); i++) {
                        out.Fchg(BankFields.MONTHS, i, in.Fget(BankFields.MONTHS, i));
                    }
                    // Recorded only after the closed-account check, so a refused account is never
                    // recorded.
                    posted.add(account);
                    return out;
                } catch (Ferror e) {
                    throw new TPException(e.getMessage());
                }
            }
        };
        // One handler under BALANCE, POST and TRANSFER; the tests differ only in which bank
        // datagram calls it.
        tuxedo.registerService("BALANCE", balance);
        tuxedo.registerService("POST", balance);
        tuxedo.registerService("TRANSFER", balance);

        LocalDispatcher dispatcher = new LocalDispatcher("bankapp", new GenericDelegator("default"));
        dispatcher.addService("balanceService", new LocalDispatcher.Service() {
            public Map invoke(Map context) {
                Map request = (Map) context.get("ProjectQuery");
                Map answer = new HashMap(request);
                // AMOUNT is ten per MONTHS element, as a String: one month gives 10, which the
                // FML32 answer carries as the Double 10.
                answer.put("AMOUNT", String.valueOf(((List) request.get("MONTHS")).size() * 10));
                Map out = new HashMap();
                out.put("ProjectQuery", answer);
                return out;
            }
        });
        dispatcher.addService("postService", new LocalDispatcher.Service() {
            public Map invoke(Map context) {
                // Returns null; the asynchronous receive answers with an empty buffer.
                posted.add(((Map) context.get("ProjectQuery")).get("ACCOUNT"));
                return null;
            }
        });
        new ServerManagerStartup().startup("tci", new Hashtable());
    }

    @AfterClass
    public static void stop() throws Exception {
        new ServerManagerShutdown().shutdown("tci", new Hashtable());
    }

    /**
     * MONTHS becomes a List of Short, one element per FML32 occurrence.
     */
    private static Map account(String account, Short[] months) {
        Map map = new HashMap();
        map.put("ACCOUNT", account);
        map.put("MONTHS", new ArrayList(Arrays.asList(months)));
        return map;
    }

    /**
     * sendArgs holds the type, datagram name and data; the configuration is always bank.
     */
    private static void assertRefused(Object[] sendArgs) {
        try {
            TCI.send((String) sendArgs[0], "bank", (String) sendArgs[1], sendArgs[2]);
            fail("expected a TCIException for " + sendArgs[1]);
        } catch (TCIException expected) {
        }
    }

    @Test
    public void tcpSendOverWtcParsesAStringOrCArrayReply() throws Exception {
        Map request = new HashMap();
        request.put("ACCOUNT", "A00001");
        Map expected = new HashMap(request);
        expected.put("BALANCE", "1500.25");
        replyType = "string";
        // The string and the carray reply must both parse to the same map, the request plus
        // BALANCE.
        assertEquals(expected, TCI.send("tcp", "bank", "wtc-query", request));
        replyType = "carray";
        assertEquals(expected, TCI.send("tcp", "bank", "wtc-query", request));
        replyType = "fml32";
        // An FML32 reply has no bytes for this datagram to parse, so the send must be refused.
        assertRefused(new Object[] {"tcp", "wtc-query", request});
    }

    @Test
    public void shWorkerForwardsALengthPrefixedMessageToAgentPost() throws Exception {
        // Port 47003 is expected to be served by an SHWorker that forwards to agent_post.
        Socket socket = new Socket("127.0.0.1", 47003);
        try {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            byte[] body = "hello".getBytes();
            // Writes the two-byte length, 0 then 7 (five body bytes plus the two length bytes),
            // with a pause between, so the prefix arrives over two reads.
            out.write(0);
            out.flush();
            Thread.sleep(100);
            out.write(body.length + 2);
            out.write(body);
            out.flush();
            assertEquals("ACK:hello", new String(IOUtil.readBytes(socket.getInputStream(), false)));
        } finally {
            socket.close();
        }
    }

    @Test
    public void fml32SendSyncAndAsync() throws Exception {
        // Synchronous call to BALANCE: the reply holds the account, both months and AMOUNT 2 ×
        // 100.5.
        Map reply = (Map) TCI.send("fml32", "bank", "balance", account("A1", new Short[] {new Short((short) 1), new Short((short) 2)}));
        Map expected = account("A1", new Short[] {new Short((short) 1), new Short((short) 2)});
        expected.put("AMOUNT", new Double(201.0));
        assertEquals(expected, reply);

        posted.clear();
        // post returns an empty map, yet the handler must have run, since posted must hold A2.
        assertTrue(((Map) TCI.send("fml32", "bank", "post", account("A2", new Short[0]))).isEmpty());
        assertEquals(Arrays.asList(new String[] {"A2"}), posted);
    }

    @Test
    public void fml32SendInATransactionCommitsOrRollsBack() throws Exception {
        Map reply = (Map) TCI.send("fml32", "bank", "transfer", account("A3", new Short[0]));
        assertEquals("A3", reply.get("ACCOUNT"));
        // A successful transfer leaves the transaction committed.
        assertEquals(Status.STATUS_COMMITTED, transaction.getStatus());

        assertRefused(new Object[] {"fml32", "transfer", account("X4", new Short[0])});
        // X4 makes the handler throw, so the send is refused and the transaction rolled back.
        assertEquals(Status.STATUS_ROLLEDBACK, transaction.getStatus());
    }

    @Test
    public void fml32ReceiveSyncAndAsync() throws Exception {
        TypedFML32 request = new TypedFML32();
        request.Fchg(BankFields.ACCOUNT, 0, "B1");
        request.Fchg(BankFields.MONTHS, 0, new Short((short) 7));
        // The request goes to balanceService and its answer comes back as FML32: AMOUNT 10 for one
        // month.
        TypedFML32 answer = (TypedFML32) TCI.receive("fml32", "bank", "serve-balance", request);
        assertEquals("B1", answer.Fget(BankFields.ACCOUNT, 0));
        assertEquals(new Double(10), answer.Fget(BankFields.AMOUNT, 0));
        assertEquals(new Short((short) 7), answer.Fget(BankFields.MONTHS, 0));

        posted.clear();
        answer = (TypedFML32) TCI.receive("fml32", "bank", "serve-post", request);
        assertEquals(Arrays.asList(new String[] {"B1"}), posted);
        // serve-post answers with an FML32 buffer holding no ACCOUNT occurrence, after postService
        // recorded B1.
        assertEquals(0, answer.Foccur(BankFields.ACCOUNT));
    }

    @Test
    public void fml32ConverterConvertsEachTypeCode() throws Exception {
        // The types definition is read from the repository under fml32, Receive, bank.
        FML32Def def = (FML32Def) ObjectRepository.getDefault().getObject("fml32", "Receive", "bank", "types");
        Map data = new HashMap();
        data.put("F_CARRAY", new byte[] {1, 2});
        data.put("F_CHAR", "Yes");
        data.put("F_DECIMAL", "12.5");
        data.put("F_DOUBLE", new Double(3.25));
        data.put("F_FLOAT", "1.5");
        data.put("F_SHORT", "7");
        data.put("F_INT", "42");
        data.put("F_LONG", new Integer(9));
        data.put("F_STRING", "text");
        FML32Converter converter = new FML32Converter();
        Map back = converter.toMap(def, converter.toFML32(def, data));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) back.get("F_CARRAY"));
        // A char field keeps only the first character of Yes.
        assertEquals(new Character('Y'), back.get("F_CHAR"));
        // A decimal given as a String comes back as the Double 12.5.
        assertEquals(new Double(12.5), back.get("F_DECIMAL"));
        assertEquals(new Double(3.25), back.get("F_DOUBLE"));
        assertEquals(new Float(1.5f), back.get("F_FLOAT"));
        // The String 7 for a short field comes back as a Short.
        assertEquals(new Short((short) 7), back.get("F_SHORT"));
        assertEquals(new Integer(42), back.get("F_INT"));
        // A long field given the Integer 9 comes back as an Integer, not a Long.
        assertEquals(new Integer(9), back.get("F_LONG"));
        assertEquals("text", back.get("F_STRING"));

        // a blank value leaves the field out, so reading it back is refused
        data.put("F_STRING", " ");
        try {
            converter.toMap(def, converter.toFML32(def, data));
            fail("a field left out of the buffer");
        } catch (TCIException expected) {
        }
    }

    @Test
    public void fml32ConverterRefusesWrongValuesAndUnsupportedTypes() throws Exception {
        // Each row pairs a type code with a value toFML32 must refuse for that code.
        Object[][] refused = {
            {new Integer(6), "not bytes"}, {new Integer(2), new Integer(1)}, {new Integer(8), "x"},
            {new Integer(4), new Integer(1)}, {new Integer(3), "x"}, {new Integer(0), "x"},
            {new Integer(7), "x"}, {new Integer(1), new Double(1)}, {new Integer(5), new Integer(5)},
            {new Integer(9), "x"}, {new Integer(10), "x"}, {new Integer(11), "x"}};
        for (int i = 0; i < refused.length; i++) {
            // A fresh one-field definition for each row, so one row's refusal cannot affect the
            // next.
            FML32Field field = new FML32Field();
            field.setName("F");
            field.setType(((Integer) refused[i][0]).intValue());
            FML32Def def = new FML32Def();
            def.getFields().add(field);
            Map data = new HashMap();
            data.put("F", refused[i][1]);
            try {
                new FML32Converter().toFML32(def, data);
                fail("type " + refused[i][0] + " took " + refused[i][1]);
            } catch (TCIException expected) {
            }
        }
    }

    @Test
    public void anUnknownTuxedoServiceIsATCIException() throws Exception {
        TypedFML32 request = new TypedFML32();
        try {
            new com.lorneno.tci.tuxedo.TuxedoCaller().invoke("NO_SUCH_SERVICE", request, true, false);
            fail("an unknown service");
        } catch (TCIException expected) {
            // The TPException from the unknown service must be kept as the cause of the
            // TCIException.
            assertTrue(expected.getCause() instanceof TPException);
        }
    }
}
