/*
 * Looks up error message templates by code in an XML file on the classpath and fills their
 * numbered placeholders with arguments. getMsg goes through a lazily created singleton whose first
 * lookup parses the file, via Base.checkLoad, into a JXPath context over the DOM. Any load or
 * lookup failure is printed and becomes a null result.
 */
package com.peldelia.server.sample.config;

import java.io.InputStream;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.jxpath.JXPathContext;
import org.w3c.dom.Document;

/**
 * 功能：错误码读取接口
 */
public class Errors extends Base {
	
	private static final String CONFIG_FILE = "/configs/sample/errors.xml";
	
	private static volatile Errors instance = null;
	
	private JXPathContext context = null;
	
	private Errors() {
	}
	
	public static Errors getInstance() {
		if(instance == null) {
			synchronized(CONFIG_FILE) {
				if(instance == null) {
					instance = new Errors();
				}
			}
		}
		return instance;
	}

	@Override
	public void refresh() throws Exception {
		InputStream configFile = Errors.class.getResourceAsStream(CONFIG_FILE);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = dbf.newDocumentBuilder();
	    Document document = parser.parse(configFile);  
		this.context = JXPathContext.newContext(document);
		isLoad = true;
	}
	
	private String getValue(String errCode, String ... msgParams) {
		try {
			checkLoad();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// the error code is bound as a variable in a child context, not spliced into the expression
			JXPathContext local = JXPathContext.newContext(context, context.getContextBean());
			local.getVariables().declareVariable("errCode", errCode);
			String exp = "/emp/errors/error[@id=$errCode]";
			exp = (String)local.getValue(exp);
			if(msgParams != null) {
				for(int i = 0; i < msgParams.length; i++) {
					// Each placeholder {i} is replaced by the i-th argument, and quoteReplacement
					// keeps $ and backslashes in that argument literal. For the template "Account
					// {0} has {1}" with arguments A1 and 5, the result is "Account A1 has 5".
					exp = exp.replaceAll("[{]" + i + "[}]", Matcher.quoteReplacement(msgParams[i]));
				}
			}
			return exp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getMsg(String errCode, String ... msgParams) {
		Errors errors = Errors.getInstance();
		return errors.getValue(errCode, msgParams);
	}

}
