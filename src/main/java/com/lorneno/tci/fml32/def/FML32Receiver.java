/*
 * Holds the receive-direction settings the builder reads from a receiver element: the service
 * caller to dispatch to and the datagram name from send-fml32.
 */
package com.lorneno.tci.fml32.def;

public class FML32Receiver implements java.io.Serializable
{
   private FML32ServiceCaller serviceCaller;
   private String sendDatagramName;

   public String getSendDatagramName()
   {
      return sendDatagramName;
   }

   public void setSendDatagramName(String sendDatagramName)
   {
      this.sendDatagramName = sendDatagramName;
   }

   public FML32ServiceCaller getServiceCaller()
   {
      return serviceCaller;
   }

   public void setServiceCaller(FML32ServiceCaller serviceCaller)
   {
      this.serviceCaller = serviceCaller;
   }

}
