/*
 * Configures DSFServiceCaller as the service caller, seeds operation rows in a delegator, and
 * registers two dispatchers, agentmgr and agentapp, each answering route with its own name. Each
 * test sends a pipe-separated request and checks which dispatcher served it. This shows how the
 * caller picked the operation code from the transaction code at the start of the request and from
 * the request fields.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;

import com.lorneno.tci.isdp.callers.DSFServiceCaller;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.core.entity.GenericDelegator;

/**
 * DSFServiceCaller: the operation code decides between the old business (agentmgr) and the new
 * (agentapp); OLD_PROJECTS in config.properties lists the old codes.
 */
public class DsfCallerTest {
    @BeforeClass
    public static void host() {
        TCIConfig.getInstance().setProperty(TCIConfig.PROP_ISDP_SERVICE_CALLER, DSFServiceCaller.class.getName());
        GenericDelegator delegator = new GenericDelegator("default");
        // ONE has a single row with code OLD1, which the 7769 test expects to route to agentmgr.
        row(delegator, "tblOperationInfo", "AliasCode", "ONE", "OLD1");
        row(delegator, "tblOperationInfo", "AliasCode", "TWO", "OLD1");
        // TWO now has two rows, so its alias lookup is not a single match, and the 7769 test
        // expects agentapp for it.
        row(delegator, "tblOperationInfo", "AliasCode", "TWO", "OLD2");
        // C1 belongs to OLD2, which the first test also routes to agentmgr.
        row(delegator, "tblContractCustInfo", "ContractCustNo", "C1", "OLD2");
        Dispatchers.register(delegator, new String[] {"agentmgr", "agentapp"});
    }

    private static void row(GenericDelegator delegator, String entity, String key, String value, String code) {
        Map fields = new HashMap();
        fields.put(key, value);
        fields.put("OperationCode", code);
        delegator.create(entity, fields);
    }

    @Test
    public void otherTransactionCodesTakeTheOperationCodeFromDliywh() throws Exception {
        // The third field carries the code directly: OLD2 goes to agentmgr, while NEW9, which is
        // not treated as old, goes to agentapp.
        assertEquals("agentmgr", Dispatchers.route("route", "1234||OLD2|"));
        assertEquals("agentapp", Dispatchers.route("route", "1234||NEW9|"));
    }

    @Test
    public void code7769LooksUpExactlyOneOperationByAlias() throws Exception {
        assertEquals("agentmgr", Dispatchers.route("route", "7769ONE|||"));
        assertEquals("agentapp", Dispatchers.route("route", "7769NONE|||"));
        assertEquals("agentapp", Dispatchers.route("route", "7769TWO|||"));
    }

    @Test
    public void code7763LooksUpTheContractCustomer() throws Exception {
        assertEquals("agentmgr", Dispatchers.route("route", "7763|C1||"));
        assertEquals("agentapp", Dispatchers.route("route", "7763|C9||"));
    }
}
