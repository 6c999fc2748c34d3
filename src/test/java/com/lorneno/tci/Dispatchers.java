package com.lorneno.tci;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.service.LocalDispatcher;

/**
 * The host's part for the service caller tests: dispatchers whose service "route" answers with the
 * name of the dispatcher it ran in, and TCI.receive of the callers/route datagram.
 */
class Dispatchers {
    static void register(GenericDelegator delegator, String[] names) {
        for (int i = 0; i < names.length; i++) {
            // Final copy so each anonymous service captures its own loop name.
            final String name = names[i];
            new LocalDispatcher(name, delegator).addService("route", new LocalDispatcher.Service() {
                public Map invoke(Map context) {
                    Map answer = new HashMap();
                    // The answer carries the dispatcher's own name, so a test can tell which one
                    // ran route.
                    answer.put("DISPATCHER", name);
                    Map out = new HashMap();
                    out.put("ProjectQuery", answer);
                    return out;
                }
            });
        }
    }

    /** The dispatcher that served the request, as the answer bytes tell. */
    static String route(String datagram, String request) throws TCIException {
        // getBytes and new String use the platform charset. The requests here are plain ASCII.
        String answer = new String((byte[]) TCI.receive("tcp", "callers", datagram, request.getBytes()));
        // Drops the final byte of the answer so only the dispatcher name remains. An empty answer
        // would throw.
        return answer.substring(0, answer.length() - 1);
    }
}
