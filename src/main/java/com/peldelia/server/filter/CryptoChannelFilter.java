/*
 * Servlet filter that sends requests through the secured channel. It first applies the "encoding"
 * init parameter, if one is set, as the request charset. Requests to /device, and all requests
 * when /emp/security/useChannel is off, go straight down the chain. Otherwise the request and
 * response are wrapped: HttpBeforeFilter decodes the incoming data into the request wrapper, the
 * chain runs against the wrappers, and HttpAfterFilter zips and/or encrypts what the response
 * wrapper collected onto the real response. A failure in either stage is written out by
 * HttpFilterExceptionHandle.
 */
package com.peldelia.server.filter;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.util.Logs;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang.StringUtils;

public class CryptoChannelFilter implements Filter {
    
    private FilterConfig config;

    public CryptoChannelFilter(){
    }

    public void doFilter(ServletRequest request,
            ServletResponse response,
            FilterChain chain)
    throws IOException,
    ServletException {
    	
    	
        Logs.getLogger().info("安全通道处理请求。");
        
        // config is assigned in init, so the container must call init before doFilter.
        String encoding = this.config.getInitParameter("encoding");
        if (StringUtils.isNotBlank(encoding)) {
        	// This must happen before anything reads parameters, because a charset set after
        	// parameters are parsed has no effect on them.
        	request.setCharacterEncoding(encoding);
        	Logs.getLogger().info("设置请求字符集：" + encoding);
        }
        
        // This check uses the unwrapped request, so /device skips the channel even when the
        // channel is enabled.
        if(((HttpServletRequest) request).getServletPath().equals("/device")) {
        	chain.doFilter(request, response);
        	return;
        }
        
        if (!ConfigManager.getBoolean("/emp/security/useChannel")){
            chain.doFilter(request, response);
            return;
        }
        

        HttpServletRequestWrapper requestWrapper = new HttpCryptoRequest((HttpServletRequest)request);
        HttpServletResponseWrapper responseWrapper = new HttpCryptoResponse((HttpServletResponse)response);

        HttpBeforeFilter beforeProcessor = new HttpBeforeFilter();
        HttpAfterFilter afterProcessor = new HttpAfterFilter();
        HttpFilterExceptionHandle handle = new HttpFilterExceptionHandle();

        try
        {
            // exec reads the data parameter from the original request and fills requestWrapper, so
            // the chain below sees only the decoded parameters.
            beforeProcessor.exec((HttpServletRequest)request, (HttpServletResponse)response, requestWrapper, responseWrapper);
            Logs.getLogger().debug("安全通道处理请求参数完成");
            chain.doFilter(requestWrapper, responseWrapper);
            Logs.getLogger().debug("业务处理完成，回到安全通道");
        }
        catch(Throwable e)
        {
            // Errors from the chain are caught here as well, and the handler writes its reply into
            // responseWrapper, whose collected data the after stage reads next. They are never
            // passed on to the container.
            Logs.getLogger().info("安全通道异常", e);
            handle.exec(e, requestWrapper, responseWrapper);
            Logs.getLogger().info("安全通道捕获异常处理完成");
        }

        try
        {
            // This stage runs whether or not the chain or the before stage failed.
            afterProcessor.exec((HttpServletRequest)request, (HttpServletResponse)response, requestWrapper, responseWrapper);
            Logs.getLogger().debug("安全通道处理返回参数完成");
        }
        catch(Exception e)
        {
            Logs.getLogger().info("安全通道异常", e);
            // Here the handler writes straight to the original response, so this error body goes
            // out without zip or encryption.
            handle.exec(e, (HttpServletRequest)request,(HttpServletResponse) response);
            Logs.getLogger().info("安全通道捕获异常处理完成");
        }

    }

    public void destroy() {
    }


    public void init(FilterConfig config)  throws ServletException{
        this.config = config;

    }



}
