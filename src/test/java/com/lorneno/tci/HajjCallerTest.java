/*
 * Checks that, with HAJJServiceCaller set as the ISDP service caller, Dispatchers.route picks the
 * dispatcher jjapp of the default delegator: routing throws a TCIException while only tciapp is
 * registered, and returns jjapp once jjapp is registered.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorneno.tci.isdp.callers.HAJJServiceCaller;

import org.junit.Test;
import org.ofbiz.core.entity.GenericDelegator;

/**
 * HAJJServiceCaller: always the dispatcher jjapp of the delegator "default".
 */
public class HajjCallerTest {
    @Test
    public void alwaysUsesJjappOfTheDefaultDelegator() throws Exception {
        TCIConfig.getInstance().setProperty(TCIConfig.PROP_ISDP_SERVICE_CALLER, HAJJServiceCaller.class.getName());
        GenericDelegator delegator = new GenericDelegator("default");
        Dispatchers.register(delegator, new String[] {"tciapp"});
        try {
            Dispatchers.route("route", "0000|||");
            fail("no dispatcher jjapp yet");
        } catch (TCIException expected) {
        }
        // Registers the same delegator again, now under jjapp, so the same route call that failed
        // above can succeed.
        Dispatchers.register(delegator, new String[] {"jjapp"});
        assertEquals("jjapp", Dispatchers.route("route", "0000|||"));
    }
}
