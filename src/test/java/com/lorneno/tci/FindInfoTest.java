/*
 * Sets the fml32direct property to a test class, then checks three things. FindInfoInFml32Factory
 * must return the same instance on repeated calls. That instance must read the datagram name from
 * the ACCOUNT field of an FML32 buffer. DefaultFindInfo must throw with a message that names
 * fml32direct.
 */
package com.lorneno.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lorneno.tci.fml32.ejbservers.DefaultFindInfo;
import com.lorneno.tci.fml32.ejbservers.FindInfoInFml32Factory;
import com.lorneno.tci.fml32.ejbservers.IFindInfoInFml32;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import weblogic.wtc.jatmi.Ferror;
import weblogic.wtc.jatmi.TypedFML32;

/**
 * FindInfoInFml32Factory hands out the class that tci.config fml32direct names.
 */
public class FindInfoTest {
    /** A caller's own way to find where an FML32 buffer belongs. */
    public static class AccountFindInfo implements IFindInfoInFml32 {
        public Map getInfoMap(TypedFML32 recvbuf) {
            Map info = new HashMap();
            info.put(PROJECT_NAME, "bank");
            try {
                // Occurrence 0 of ACCOUNT holds the datagram name. Ferror is a checked exception,
                // so it is rethrown unchecked because this implementation declares none.
                info.put(DATAGRAM_NAME, recvbuf.Fget(BankFields.ACCOUNT, 0));
            } catch (Ferror e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            return info;
        }
    }

    @Test
    public void theFactoryAnswersTheConfiguredClassAndTheDefaultRefuses() throws Exception {
        TCIConfig.getInstance().setProperty("fml32direct", AccountFindInfo.class.getName());
        IFindInfoInFml32 findInfo = FindInfoInFml32Factory.getFindInfoInFml();
        // assertSame requires the factory to cache one instance rather than build a new one on
        // each call.
        assertSame(findInfo, FindInfoInFml32Factory.getFindInfoInFml());
        TypedFML32 buffer = new TypedFML32();
        buffer.Fchg(BankFields.ACCOUNT, 0, "serve-balance");
        assertEquals("serve-balance", findInfo.getInfoMap(buffer).get(IFindInfoInFml32.DATAGRAM_NAME));
        try {
            new DefaultFindInfo().getInfoMap(buffer);
            fail("DefaultFindInfo has nothing to find");
        } catch (RuntimeException expected) {
            // indexOf must be greater than 0, so the property name has to appear somewhere after
            // the first character of the message.
            assertEquals(true, expected.getMessage().indexOf("fml32direct") > 0);
        }
    }
}
