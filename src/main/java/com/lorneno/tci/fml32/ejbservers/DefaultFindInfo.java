/*
 * Fallback that always throws, telling the user to name an implementation class via fml32direct in
 * tci.config.
 */
package com.lorneno.tci.fml32.ejbservers;

import java.util.Map;

import weblogic.wtc.jatmi.TypedFML32;

public class DefaultFindInfo implements IFindInfoInFml32
{

   public Map getInfoMap(TypedFML32 recvbuf)
   {
      throw new RuntimeException("没有定义实现com.lorneno.tci.fml32.ejbservers.IFindInfoInFml32类\n" +
      		"tci.config中定义fml32direct=实现类名");
   }

}
