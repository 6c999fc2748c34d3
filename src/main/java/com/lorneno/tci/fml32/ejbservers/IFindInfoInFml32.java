/*
 * Turns a received TypedFML32 buffer into a map; the factory chooses which implementation is used.
 */
package com.lorneno.tci.fml32.ejbservers;

import java.util.Map;

import weblogic.wtc.jatmi.TypedFML32;

public interface IFindInfoInFml32
{
   public static final String PROJECT_NAME = "ProjectName";
   public static final String DATAGRAM_NAME = "DatagramName";

   public Map getInfoMap(TypedFML32 recvbuf);
}
