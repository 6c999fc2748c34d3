/*
 * Carries how a Tuxedo service is called: its name, whether a transaction is used, and whether the
 * call is synchronous. Until set, a call is synchronous without a transaction.
 */
package com.lorneno.tci.fml32.def;

public class FML32TuxedoCaller implements java.io.Serializable
{
   private String serviceName;
   private boolean useTransaction = false;
   private boolean sync = true;

   public String getServiceName()
   {
      return serviceName;
   }

   public void setServiceName(String serviceName)
   {
      this.serviceName = serviceName;
   }

   public boolean isSync()
   {
      return sync;
   }

   public void setSync(boolean sync)
   {
      this.sync = sync;
   }

   public boolean isUseTransaction()
   {
      return useTransaction;
   }

   public void setUseTransaction(boolean useTransaction)
   {
      this.useTransaction = useTransaction;
   }

}
