package com.lorneno.tci.example;

import com.lorneno.tci.TCI;
import com.lorneno.tci.server.weblogic.ServerManagerShutdown;
import com.lorneno.tci.server.weblogic.ServerManagerStartup;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.service.LocalDispatcher;

/**
 * The host's part: registers the business service, starts the socket servers of tci-servers.xml as
 * the application server's startup hook does, sends one query over TCP and prints the answer.
 */
public class Example {

    /**
     * The dispatcher "tciapp" of the delegator "default", with queryService: its answer is computed
     * from the request that TCI hands in under ProjectQuery.
     */
    public static LocalDispatcher host() {
        // The tests add their own services to this same dispatcher, so host() must run before the
        // servers start.
        LocalDispatcher dispatcher = new LocalDispatcher("tciapp", new GenericDelegator("default"));
        dispatcher.addService("queryService", new LocalDispatcher.Service() {
            public Map invoke(Map context) {
                Map request = (Map) context.get("ProjectQuery");
                Map answer = new HashMap();
                answer.put("RESULT", "00");
                // AMOUNT must be a decimal integer string, or parseInt throws. 120 gives "240".
                answer.put("TOTAL", String.valueOf(2 * Integer.parseInt((String) request.get("AMOUNT"))));
                answer.put("GREETING", "Hello, " + request.get("NAME"));
                answer.put("CURRENCY", "CNY");
                Map out = new HashMap();
                // The answer goes back under ProjectQuery, the same key the request came in under.
                out.put("ProjectQuery", answer);
                return out;
            }
        });
        return dispatcher;
    }

    public static void main(String[] args) throws Exception {
        host();
        // host() comes first so the services exist when the servers start. The finally block stops
        // the servers even if the send fails.
        new ServerManagerStartup().startup("tci", new Hashtable());
        try {
            Map request = new HashMap();
            request.put("TXCODE", "Q001");
            request.put("NAME", "Alice");
            request.put("AMOUNT", "120");
            System.out.println("request: " + request);
            System.out.println("answer:  " + TCI.send("tcp", "demo", "query", request));
        } finally {
            new ServerManagerShutdown().shutdown("tci", new Hashtable());
        }
    }
}
