/*
 * Runs JXPath queries over a DataTable's rows, either returning the first matching row or
 * collecting every match into a list.
 */
package com.peldelia.server.sample.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.jxpath.JXPathContext;

public class TableUtil {
	
	@SuppressWarnings("unchecked")
	public static SortedMap<Object, Object> selectRecord(DataTable table, 
			String xpath) {
		JXPathContext context = JXPathContext.newContext(table);  
		// Lenient mode makes an XPath that matches nothing return null instead of throwing, so
		// selectRecord returns null when nothing matches, while selectRows simply returns an empty
		// list.
		context.setLenient(true);
		Object result = context.getValue(xpath);
		if(result != null) {
			return (SortedMap<Object, Object>)result;
		}
		return null;
	}
	
	public static List<Map<String, String>> selectRows(DataTable table, 
			String xpath) {
		JXPathContext context = JXPathContext.newContext(table);  
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Iterator it = context.iterate(xpath);
		while(it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map<String, String> temp = (Map<String, String>)it.next();
			result.add(temp);
		}
		return result;
	}

}
