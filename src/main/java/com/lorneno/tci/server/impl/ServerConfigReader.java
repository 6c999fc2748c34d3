/*
 * Parses an XML stream into ServerConfig objects, one for each server element under the root. Each
 * server's name attribute becomes its name, the class, host, port and backlog attributes are
 * copied as properties when present, and nested property elements add further name/value pairs.
 * Parse and read failures are logged and rethrown as ServerConfiException.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.ServerConfiException;
import com.lorneno.tci.server.ServerConfig;
import com.lorneno.tci.util.XMLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ServerConfigReader
{
	private static final TCILogger logger = TCILogger
			.getLogger(ServerConfigReader.class);
	
	private List configs = new Vector();
	
	public ServerConfigReader()
	{
		
	}
	
	public void load(InputStream is)
	{
		// Each load starts a new list, so configs from an earlier load are dropped rather than
		// merged.
		this.configs = new Vector();
		this.readServerConfigs(this.configs, is);
	}
	
	
	
	public List getServerConfigs()
	{
		if(this.configs == null)
		{
			this.configs =  Collections.EMPTY_LIST;
		}
		return this.configs;
	}
	
	/**
	 * 读取服务器的配置
	 */
	private void readServerConfigs(List configs, InputStream is)
	{
        Document document;
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		try
		{
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
			Element element = document.getDocumentElement();
			List list = XMLHelper.getElements(element, "server");
			Element child  ;
			for(int i = 0 ;i < list.size(); i ++)
			{
				child = (Element) list.get(i);
				ServerConfig config = new ServerConfig();
				configs.add(config);
				// DOM getAttribute returns an empty string for a missing attribute, so a server
				// with no name attribute gets "", and the same holds for a property without a
				// value.
				config.setName(child.getAttribute("name"));
				this.setConfigProperty(config, child, "class");
				this.setConfigProperty(config, child, "host");
				this.setConfigProperty(config,child, "port");
				this.setConfigProperty(config,child, "backlog");
				List props = XMLHelper.getElements(child, "property");
				for(int j =0 ;j < props.size(); j++)
				{
					// Reassigning child is harmless to the outer loop, which fetches its element
					// from list again on every iteration.
					child = (Element) props.get(j);
					config.setProperty(child.getAttribute("name"), child.getAttribute("value"));
				}
			}
		} catch (ParserConfigurationException e)
		{
			logger.error("读取server-config.xml的时候，创建XML解析器异常，原因可能是xml相关的jar",e);
			throw new ServerConfiException("读取server-config.xml的时候，创建XML解析器异常，原因可能是xml相关的jar",e);
		} catch (SAXException e)
		{
			logger.error("可能是server-config.xml错误", e);
			throw new ServerConfiException("可能是server-config.xml错误", e);
		} catch (IOException e)
		{
			logger.error("可能是server-config.xml读取错误", e);
			throw new ServerConfiException("可能是server-config.xml读取错误", e);
		}
	}
	
	private void setConfigProperty(ServerConfig config, Element element, String propertyName)
	{
		if(element.hasAttribute(propertyName))
		{
			config.setProperty(propertyName, element.getAttribute(propertyName));
		}
	}
	

}
