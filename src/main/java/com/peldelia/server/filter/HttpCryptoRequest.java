/*
 * Request wrapper that replaces the container's parameters with ones parsed from the decoded
 * channel text, and strips a trailing ".mobile" from the path getters. setData stores the text and
 * splits it into a name-to-values map that every parameter getter reads. None of those getters
 * falls back to the wrapped request, so before setData every lookup is empty. getReader serves the
 * same text as a character stream.
 */
package com.peldelia.server.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.StringUtils;

public class HttpCryptoRequest extends HttpServletRequestWrapper {

    private String data;
    private BufferedReader reader;
    /**
     * Being a HashMap, it does not keep the order of names, but values under one name keep the
     * order they appeared in the text.
     */
    private Map<String, ArrayList<String>> paramsMap =
        new HashMap<String, ArrayList<String>>();
    private boolean isFecthData = false;

    public HttpCryptoRequest(HttpServletRequest request) {
        super(request);
    }

    public String getParameter(String name) {
        ArrayList<String> values = paramsMap.get(name);
        if (values == null) {
            return null;
        } else {
            // A list is created only when a value is about to be added to it, so index 0 always
            // exists.
            return values.get(0);
        }
    }


    public String[] getParameterValues(String name) {
        ArrayList<String> values = paramsMap.get(name);
        if (values == null) {
            return null;
        } else {
            return values.toArray(new String[values.size()]);
        }
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(paramsMap.keySet());
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> map = new HashMap<String, String[]>();
        for (String name : paramsMap.keySet()) {
            map.put(name, getParameterValues(name));
        }
        // A new map is built on each call from copied arrays, so callers cannot change paramsMap
        // through it.
        return Collections.unmodifiableMap(map);
    }

	public String getRealPath(String path) {
		String realPath = super.getRealPath(path);
		
		// 7 is the length of ".mobile", so "/app/login.do.mobile" becomes "/app/login.do". The
		// other path getters below trim in the same way.
		if (StringUtils.isNotBlank(realPath) && realPath.endsWith(".mobile")) {
			realPath = realPath.substring(0, realPath.length() - 7);
		}
		return realPath;
	}
	
	public String getServletPath() {
		String servletPath = super.getServletPath();
		
		if (StringUtils.isNotBlank(servletPath) && servletPath.endsWith(".mobile")) {
			servletPath = servletPath.substring(0, servletPath.length() - 7);
		}
		return servletPath;
	}
	
	public String getRequestURI() {
		String requestURI =super.getRequestURI();

		if (StringUtils.isNotBlank(requestURI) && requestURI.endsWith(".mobile")) {
			requestURI = requestURI.substring(0, requestURI.length() - 7);
		}
		return requestURI;
	}
	
	public StringBuffer getRequestURL() {
		StringBuffer requestURL = super.getRequestURL();
		
		// A null buffer is passed through as null rather than converted to text.
		if (requestURL == null) {
			return null;
		}
		String path = requestURL.toString();

		if (StringUtils.isNotBlank(path) && path.endsWith(".mobile")) {
			path = path.substring(0, path.length() - 7);
		}
		// A new buffer is returned, so a caller that appends to it leaves the wrapped request
		// untouched.
		return  new StringBuffer(path);
	}

	public String getPathInfo() {
		String path = super.getPathInfo();
		
		if (StringUtils.isNotBlank(path) && path.endsWith(".mobile")) {
			path = path.substring(0, path.length() - 7);
		}
		return path;
	}
	
	public boolean isFecthData() {
	    return isFecthData;
	}

	public void setFecthData(boolean isFecthData) {
	    this.isFecthData = isFecthData;
	}

	public BufferedReader getReader() throws IOException {
		// The reader is built once from the current data, and a later setData does not replace it.
		// Without a data field it reads nothing.
		if (reader == null) {
			reader = new BufferedReader(new StringReader(StringUtils.defaultString(data)));
		}
		return reader;
	}

	public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;

        // Parsing adds to paramsMap without clearing it, so calling setData twice merges the
        // values from both texts.
        parseData();
    }

    private void parseData() {
		// data must be non-null here. HttpBeforeFilter passes either the raw parameter or its
		// decoded text, and both are non-null.
		String[] params = data.split("&");

        // split drops trailing empty strings, so text made only of '&' characters gives length 0.
        if (params.length == 0) {
            return;
        }

        for (int i = 0; i < params.length; i++) {

            String p = params[i];
            if ("".equals(p) || null == p) {
                continue;
            }

            // For example, "a=1&b&c=2=3" gives a→[1], skips b, and gives c→[2]. A pair such as
            // "x=" is skipped too, and values are kept without URL decoding.
            String[] kv = p.split("=");
            if (kv.length < 2) {
                continue;
            }

            ArrayList<String> values;
            values = paramsMap.get(kv[0]);

            if (values == null) {
                values = new ArrayList<String>();
                paramsMap.put(kv[0], values);
            }

            values.add(kv[1]);
        }

    }
}
