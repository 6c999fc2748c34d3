/*
 * With no caller class configured, the route datagram must reach the single registered dispatcher,
 * and the datagrams named for a missing delegator or dispatcher must fail with TCIException.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.ofbiz.core.entity.GenericDelegator;

/**
 * Blank isdp_service_caller: the delegator and dispatcher named by the datagram's call.
 */
public class DefaultCallerTest {
    @Test
    public void theCallNamesTheDispatcherAndAMissingOneIsReported() throws Exception {
        Dispatchers.register(new GenericDelegator("default"), new String[] {"tciapp"});
        assertEquals("tciapp", Dispatchers.route("route", "0000|||"));
        // Reaching fail means the missing name was accepted silently.
        String[] missing = {"route-nodelegator", "route-nodispatcher"};
        for (int i = 0; i < missing.length; i++) {
            try {
                Dispatchers.route(missing[i], "0000|||");
                fail(missing[i]);
            } catch (TCIException expected) {
            }
        }
    }
}
