/*
 * Reads business function codes from a trades XML file on the classpath, using the same lazy
 * singleton and reload scheme as Project. xPathValue evaluates an XPath against the parsed
 * document, which Base.checkLoad loads on first use and again after dataExpired.
 */
package com.peldelia.server.sample.config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.jxpath.JXPathContext;
import org.w3c.dom.Document;

/**
 * 功能：业务功能码添加接口
 */
public class Trade extends Base {
	
	private static final String CONFIG_FILE = "/configs/sample/trades.xml";
	
	private static Trade instance = null;
	
	private JXPathContext context = null;
	
	private Trade() {
	}
	
	public static Trade getInstance() {
		if(instance == null) {
			synchronized(CONFIG_FILE) {
				if(instance == null) {
					instance = new Trade();
				}
			}
		}
		return instance;
	}

	@Override
	public void refresh() throws Exception {
		InputStream configFile = Trade.class.getResourceAsStream(CONFIG_FILE);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = dbf.newDocumentBuilder();
	    Document document = parser.parse(configFile);  
		this.context = JXPathContext.newContext(document);
		isLoad = true;
	}
	
	public String getValue(String exp) {
		try {
			checkLoad();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// The caller's expression is evaluated as given. A load error, an evaluation error or
			// a result that is not a String is printed and returns null.
			return (String)context.getValue(exp);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String xPathValue(String xpath) {
		Trade trade = Trade.getInstance();
		return trade.getValue(xpath);
	}

}
