/*
 * Creates and caches the IFindInfoInFml32 implementation whose class name comes from the
 * fml32direct setting, read once when the class loads. If reading the setting throws, the name
 * falls back to DefaultFindInfo. The first successful call stores the instance in a static field,
 * and later calls return that instance.
 */
package com.lorneno.tci.fml32.ejbservers;

import com.lorneno.tci.TCIConfig;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.log.TCILogger;

public class FindInfoInFml32Factory
{
   private static final TCILogger logger = TCILogger.getLogger(FindInfoInFml32Factory.class);
   static IFindInfoInFml32 instance;
   static String className;
   static
   {
      try
      {
         className = TCIConfig.getInstance().getProperty("fml32direct");
      }
      catch(Throwable th)
      {
         System.out.println(th);
         className="com.lorneno.tci.fml32.ejbservers.DefaultFindInfo";
      }
   }

   public static IFindInfoInFml32 getFindInfoInFml()
   {
      if (instance != null)
         return instance;

      try
      {
         // newInstance needs a public no-argument constructor on the configured class.
         Class cls = Class.forName(className);
         Object obj = cls.newInstance();
         if (!(obj instanceof IFindInfoInFml32))
         {
            throw new TCIException("类[" + className + "]未实现接口FindInfoInFml32");
         }
         instance = (IFindInfoInFml32) obj;
         return instance;
      }
      catch (Exception e)
      {
         // Any load, instantiation or type failure is logged and yields null, and the next call
         // tries again.
         logger.error("不能够创建fml32direct配置的类:" + className, e);
         return null;
      }
   }
}
