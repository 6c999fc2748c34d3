/*
 * Holds the send-direction settings built from a sender element: the Tuxedo caller settings and
 * the datagram name taken from the receive-fml32 element.
 */
package com.lorneno.tci.fml32.def;

public class FML32Sender implements java.io.Serializable
{
   private String receiveDatagramName;
   
   private FML32TuxedoCaller fmlCaller;

   public FML32TuxedoCaller getFmlCaller()
   {
      return fmlCaller;
   }

   public void setFmlCaller(FML32TuxedoCaller fmlCaller)
   {
      this.fmlCaller = fmlCaller;
   }

   public String getReceiveDatagramName()
   {
      return receiveDatagramName;
   }

   public void setReceiveDatagramName(String receiveDatagramName)
   {
      this.receiveDatagramName = receiveDatagramName;
   }

}
