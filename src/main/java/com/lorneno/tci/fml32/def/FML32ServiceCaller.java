package com.lorneno.tci.fml32.def;

/**
 * Receive side: the business service to call, the dispatcher and delegator it runs in, and whether
 * the call is synchronous.
 */
public class FML32ServiceCaller implements java.io.Serializable
{
   /**
    * The business service to call, and the dispatcher and delegator it runs in.
    */
   private String serviceName;
   private String dispatcherName;
   private String delegatorName;
   /**
    * Defaults to true, so a caller is synchronous unless setSync(false) is called.
    */
   private boolean sync = true;

   public String getServiceName()
   {
      return serviceName;
   }

   public void setServiceName(String serviceName)
   {
      this.serviceName = serviceName;
   }

   public String getDispatcherName()
   {
      return dispatcherName;
   }

   public void setDispatcherName(String dispatcherName)
   {
      this.dispatcherName = dispatcherName;
   }

   public String getDelegatorName()
   {
      return delegatorName;
   }

   public void setDelegatorName(String delegatorName)
   {
      this.delegatorName = delegatorName;
   }

   public boolean isSync()
   {
      return sync;
   }

   public void setSync(boolean sync)
   {
      this.sync = sync;
   }

}
