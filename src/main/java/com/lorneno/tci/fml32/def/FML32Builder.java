/*
 * Turns a parsed XML definition document into an FML32Def. The root element gives the direction
 * and class name, and the fields element gives the typed field list. Only for direction Send or
 * Receive is the matching sender or receiver element read; any other direction leaves both unset.
 * FML32Def.build then resolves field ids, so fields and class name must be set before that call.
 * Bad values, such as an empty name or an unknown type or mode, raise TCIException.
 */
package com.lorneno.tci.fml32.def;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.util.XMLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FML32Builder
{
   // maps the type names used in the definition to FML32 field type codes
   private final static Map TYPE_NAMES = new HashMap();
   static
   {
      // Keys are case-sensitive: a field typed "Int" or "String" is not found and is rejected in
      // buildFields.
      TYPE_NAMES.put("CArray", new Integer(6));
      TYPE_NAMES.put("char", new Integer(2));
      TYPE_NAMES.put("decimal", new Integer(8));
      TYPE_NAMES.put("double", new Integer(4));
      TYPE_NAMES.put("float", new Integer(3));
      TYPE_NAMES.put("short", new Integer(0));
      TYPE_NAMES.put("int", new Integer(7));
      TYPE_NAMES.put("long", new Integer(1));
      TYPE_NAMES.put("string", new Integer(5));
   }

   public FML32Def buildFML32Def(Document document) throws TCIException
   {
      FML32Def def = new FML32Def();
      Element rootEle = document.getDocumentElement();
      // A missing or unrecognised direction matches neither branch below, so the definition ends
      // up with fields only.
      def.setDirection(rootEle.getAttribute("direction"));

      def.setClassName(rootEle.getAttribute("class-name"));

      buildFields(rootEle, def);

      // build sender or receiver if set
      if ("Send".equals(def.getDirection()))
         buildSender(rootEle, def);
      else if ("Receive".equals(def.getDirection()))
         buildReceiver(rootEle, def);

      def.build();
      return def;
   }

   private void buildReceiver(Element rootEle, FML32Def def)
         throws TCIException
   {
      Element receiver = XMLHelper.getElement(rootEle, "receiver");
      // A missing receiver element, or a missing service-caller or send-fml32 child, returns
      // quietly and leaves the receiver unset rather than failing.
      if (receiver == null)
         return;

      Element tc = XMLHelper.getElement(receiver, "service-caller");
      Element rf = XMLHelper.getElement(receiver, "send-fml32");
      if (tc == null || rf == null) {
    	return;
      }
      FML32Receiver fmlReceiver = new FML32Receiver();

      String serviceName = tc.getAttribute("service-name");      
      // DOM getAttribute returns an empty string, not null, for an absent attribute.
      if (serviceName==null||"".equals(serviceName)) {
    	  throw new TCIException("接收时服务名不能为空");
      }
      String dispatcherName = tc.getAttribute("dispatcher-name");
      String delegatorName = tc.getAttribute("delegator-name");
      String mode = tc.getAttribute("mode");

      // build FML32ServiceCaller in fmlReceiver
      FML32ServiceCaller serviceCaller = new FML32ServiceCaller();
      serviceCaller.setServiceName(serviceName);
      serviceCaller.setDispatcherName(dispatcherName);
      serviceCaller.setDelegatorName(delegatorName);
      // Mode must be exactly sync or async; an absent mode attribute or any other text, such as
      // SYNC, throws.
      if ("sync".equals(mode))
         serviceCaller.setSync(true);
      else if ("async".equals(mode))
         serviceCaller.setSync(false);
      else
         throw new TCIException("不支持的mode的值:" + mode);

      fmlReceiver.setServiceCaller(serviceCaller);

      String sendDatagramName = rf.getAttribute("datagram-name");
      fmlReceiver.setSendDatagramName(sendDatagramName);

      def.setFmlReceiver(fmlReceiver);
   }

   private void buildSender(Element rootEle, FML32Def def)
         throws TCIException
   {
      Element sender = XMLHelper.getElement(rootEle, "sender");
      
      if (sender == null)
         return;

      Element tc = XMLHelper.getElement(sender, "tuxedo-caller");
      Element rf = XMLHelper.getElement(sender, "receive-fml32");
      // As with the receiver, a missing child element skips the sender without error.
      if (tc == null || rf == null) {
        	return;
      }
    	
      FML32Sender fml32Sender = new FML32Sender();

      String serviceName = tc.getAttribute("service-name");
      if (serviceName==null||"".equals(serviceName))
    	  throw new TCIException("发送时wtc的Tuxedo服务名不能为空");
      String tx = tc.getAttribute("tx");
      String mode = tc.getAttribute("mode");

      // build FML32TuxedoCaller in fml32Sender
      FML32TuxedoCaller fmlCaller = new FML32TuxedoCaller();
      fmlCaller.setServiceName(serviceName);
      // Boolean.valueOf gives true only for the text true in any letter case, so an absent or
      // misspelt tx means no transaction.
      fmlCaller.setUseTransaction(Boolean.valueOf(tx));

      if ("sync".equals(mode))
         fmlCaller.setSync(true);
      else if ("async".equals(mode))
         fmlCaller.setSync(false);
      else
         throw new TCIException("不支持的mode的值:" + mode);

      fml32Sender.setFmlCaller(fmlCaller);

      String datagramName = rf.getAttribute("datagram-name");
      fml32Sender.setReceiveDatagramName(datagramName);
      def.setFmlSender(fml32Sender);
   }

   private void buildFields(Element ele, FML32Def def) throws TCIException
   {
      Element fieldsEle = XMLHelper.getElement(ele, "fields");
      // With no fields element or no field children, the definition keeps its initial empty field
      // list.
      if (fieldsEle == null) {
        	return;
       }
    	
      // The built list keeps the order in which XMLHelper.getElements returns the elements.
      List fieldEles = XMLHelper.getElements(fieldsEle, "field");
      
      if (fieldEles == null || fieldEles.isEmpty()) {
          	return;
      }

      List fields = new ArrayList();
      for (int i = 0; i < fieldEles.size(); i++)
      {
         Element fieldEle = (Element) fieldEles.get(i);

         FML32Field field = new FML32Field();
         String name = fieldEle.getAttribute("name");
         if (name==null||"".equals(name))
        	 throw new TCIException("字段名不能为空");
         String type = fieldEle.getAttribute("type");
         String multi = fieldEle.getAttribute("multi");

         // For example, type="double" gives the code mapped for double, while type="boolean" or a
         // missing type is not a key and throws.
         Integer typeInt = (Integer) TYPE_NAMES.get(type);
         if (typeInt == null)
            throw new TCIException("字段不支持的类型:" + type);

         field.setName(name);
         field.setType(typeInt.intValue());
         // multi is true only when the attribute reads true, ignoring case; absent gives false.
         field.setMulti(Boolean.valueOf(multi));

         fields.add(field);

      }

      def.setFields(fields);
   }
}
