/*
 * Static DOM helpers for reading XML settings: they parse a file or stream into a Document with
 * external entity loading turned off, then look up direct child nodes by name and read their text,
 * integers and booleans with defaults. Each getDocument call builds its own factory and builder,
 * so calls share no parser state.
 */
package com.lorneno.tci.util;

import com.lorneno.tci.TCIException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper {
  private XMLHelper() {

  }

  /**
   * 获取元素字符串.
   *
   * 如果是空,返回空字符串
   *
   * @param e Element
   * @return String
   */
  public static String getElementText(Element e) {
    if (e == null) {
      return null;
    }
    // Only direct children are searched and only the first matching node is used, so text split
    // across several nodes comes back as its first piece.
    List l = getElements(e, "#cdata-section");
    if (l.size() > 0) { //cdata-section都在下面
      return ( (Node) l.get(0)).getNodeValue();
    }
    l = getElements(e, "#text");
    if (l.size() > 0) {
      return ( (Node) l.get(0)).getNodeValue();
    }
    return "";
  }

  /**
   * 获取一个元素列表
   *
   * @param e Element
   * @param name String
   * @return List
   */
  public static List
      getElements(Element e, String name) {
    List l = new ArrayList();
    NodeList list = e.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      Node n = list.item(i);
      // Compares the DOM node name exactly, so any node type matches, including "#text" and
      // "#cdata-section" as used above.
      if (n.getNodeName().equals(name)) {
        l.add(n);
      }
    }
    return l;
  }

  /**
   * 获取一个元素,如果有多个元素,只取第一个
   *
   * @param e Element
   * @param name String
   * @return Element
   */
  public static Element getElement(Element e, String name) {
    // The name must select elements, because the first match is cast to Element.
    List l = getElements(e, name);
    if (l.size() > 0) {
      return (Element) l.get(0);
    }
    return null;
  }

  /**
   * 获取整型
   *
   * @param s String
   * @param defaultValue int
   * @return int
   */
  public static int getInt(String s, int defaultValue) throws
      TCIException {
    // The value is not trimmed, so " 5" is not treated as empty and fails to parse, unlike
    // getBoolean below.
    if (s == null || s.length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      throw new TCIException("字符串不能够解析为整数：" + s, e);
    }
  }

  /**
   * 获取指定的布尔型的值
   *
   * @param str String
   * @param defaultValue boolean
   * @return boolean
   */
  public static boolean getBoolean(String str, boolean defaultValue) throws
      TCIException {
    if (str == null || str.trim().length() == 0) {
      return defaultValue;
    }

    str = str.trim();
    // Only lowercase "true" and "false" are accepted after trimming; "TRUE" or "yes" throws
    // TCIException.
    if ("true".equals(str)) {
      return true;
    }
    else if ("false".equals(str)) {
      return false;
    }
    throw new TCIException("字符串的值只能是:true或者false,现在是:" + str);
  }

  /**
   * 根据指定的文件获取相应的Document.
   * 本方法是线程安全的
   * @param file File
   * @return Document
   * @throws TCIException
   */
  public static Document getDocument(File file) throws TCIException {
    DocumentBuilder builder = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Must run before newDocumentBuilder, because the builder takes the factory settings when it
    // is created.
    disableExternalEntities(factory);
    try {
      builder = factory.newDocumentBuilder();
      return builder.parse(file);
    }
    catch (ParserConfigurationException e) {
      throw new TCIException("xml解析器配置错误", e);
    }
    catch (SAXException e) {
      throw new TCIException("xml解析错误,文件:" + file.getAbsolutePath(), e);
    }
    catch (IOException e) {
      throw new TCIException("读文件[" + file.getAbsolutePath() + "]失败", e);
    }
  }

  /**
   * 根据指定的流获取响应的Document
   * 本方法是线程安全的.
   * @param is InputStream
   * @throws TCIException
   * @return Document
   */
  public static Document getDocument(InputStream is) throws TCIException {
    DocumentBuilder builder = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    disableExternalEntities(factory);
    try {
      builder = factory.newDocumentBuilder();
      return builder.parse(is);
    }
    catch (ParserConfigurationException e) {
      throw new TCIException("xml解析器配置错误", e);
    }
    catch (SAXException e) {
      throw new TCIException("xml解析错误", e);
    }
    catch (IOException e) {
      throw new TCIException("读xml失败", e);
    }
  }

  /**
   * 关闭外部实体的解析,解析器不支持的特性忽略
   */
  private static void disableExternalEntities(DocumentBuilderFactory factory) {
    String[] features = {
        "http://xml.org/sax/features/external-general-entities",
        "http://xml.org/sax/features/external-parameter-entities"};
    for (int i = 0; i < features.length; i++) {
      try {
        // A parser that does not know a feature throws ParserConfigurationException, which is
        // ignored so parsing can still go on.
        factory.setFeature(features[i], false);
      }
      catch (ParserConfigurationException e) {
      }
    }
    // With expansion off, entity references stay in the tree as reference nodes instead of being
    // replaced by their text.
    factory.setExpandEntityReferences(false);
  }
}
