/*
 * Holds one parsed FML32 definition: its direction, the name of a field-table class, the field
 * list and the sender or receiver settings. The builder fills it through setters and then calls
 * build. build loads the named class and copies each field's numeric id from it, so it must follow
 * setClassName and setFields.
 */
package com.lorneno.tci.fml32.def;

import com.lorneno.tci.TCIException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import weblogic.wtc.jatmi.FldTbl;

public class FML32Def implements Serializable
{
	private static final long serialVersionUID = 1L;
/**
 * Starts empty, so a definition without field elements still has a list to iterate.
 */
private List/*FML32Field*/ fields = new ArrayList();

   private String direction = null;
   private String className;
   private Class fml32Class;

   private FML32Sender fmlSender;
   private FML32Receiver fmlReceiver;

   public List getFields()
   {
      return fields;
   }

   public String getClassName()
   {
      return className;
   }

   public void setClassName(String className)
   {
      this.className = className;
   }

   public Class getFml32Class()
   {
      return fml32Class;
   }

   public void setFml32Class(Class fml32Class)
   {
      this.fml32Class = fml32Class;
   }

   /**
    * Matches each field name against the class's public fields and reads the match as a static
    * int. For example, a field named AMOUNT takes the value of the class's public static AMOUNT. A
    * field with no match keeps whatever id it had, and with several matches the last one in
    * getFields order wins.
    */
   public void build() throws TCIException
   {
      try
      {
         fml32Class = Class.forName(className);
         if (!FldTbl.class.isAssignableFrom(fml32Class))
            throw new TCIException("错误的类,必须实现:" + FldTbl.class.getName());

         // resolve each field's id from the public static field of the same name
         Field[] clazzFields = fml32Class.getFields();

         for (int i = 0; i < fields.size(); i++)
         {
            FML32Field field = (FML32Field) fields.get(i);
            for (int j = 0; j < clazzFields.length; j++)
            {
               Field clazzField = clazzFields[j];
               if (clazzField.getName().equals(field.getName()))
               {
                  field.setId(clazzField.getInt(null));
               }
            }
         }
      }
      catch (ClassNotFoundException e)
      {
         throw new TCIException("不能够找到Class:" + className, e);
      }
      catch (IllegalAccessException e)
      {
         throw new TCIException("类访问错误:" + className, e);
      }
   }

   public void setFields(List fields)
   {
      this.fields = fields;
   }

   public FML32Sender getFmlSender()
   {
      return fmlSender;
   }

   public void setFmlSender(FML32Sender fmlSender)
   {
      this.fmlSender = fmlSender;
   }

   public FML32Receiver getFmlReceiver()
   {
      return fmlReceiver;
   }

   public void setFmlReceiver(FML32Receiver fmlReceiver)
   {
      this.fmlReceiver = fmlReceiver;
   }

   public String getDirection()
   {
      return direction;
   }

   public void setDirection(String direction)
   {
      this.direction = direction;
   }

}
