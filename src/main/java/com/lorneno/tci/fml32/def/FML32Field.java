package com.lorneno.tci.fml32.def;

/**
 * One field of an FML32 definition: its name, FML32 type code, whether it has several occurrences,
 * and the id resolved from the field table class.
 */
public class FML32Field implements java.io.Serializable
{
   private String name;
   /**
    * FML32 type code stored as a plain int.
    */
   private int type;
   /**
    * False means the field has a single occurrence.
    */
   private boolean multi = false;
   /**
    * Stays 0 until it is resolved from the field table class, such as BankFields in the tests.
    */
   private int id;

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public int getType()
   {
      return type;
   }

   public void setType(int type)
   {
      this.type = type;
   }

   public boolean isMulti()
   {
      return multi;
   }

   public void setMulti(boolean multi)
   {
      this.multi = multi;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

}
