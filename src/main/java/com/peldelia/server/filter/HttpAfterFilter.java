/*
 * Sends the chain's reply back through the secured channel. It takes the bytes collected by the
 * crypto response wrapper and looks up the session's HttpCryptoConfig under the configured
 * attribute name, requiring status "2". It then zips and/or encrypts the bytes according to the
 * channel settings and writes them to the real response's output stream. A missing configuration,
 * a wrong status, a cipher class that cannot be built, or a null result from zipping or encryption
 * throws EmpException, which CryptoChannelFilter hands to HttpFilterExceptionHandle.
 */
package com.peldelia.server.filter;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.config.Constants;
import com.peldelia.util.Compress;
import com.peldelia.util.EmpException;
import com.peldelia.util.Logs;
import com.peldelia.util.crypto.RSA;
import com.peldelia.util.crypto.SymmetricEncryption;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class HttpAfterFilter {

    public void exec(HttpServletRequest request, HttpServletResponse response, HttpServletRequestWrapper requestWrapper, HttpServletResponseWrapper responseWrapper)
    {
        HttpCryptoRequest cryptoRequest = (HttpCryptoRequest)requestWrapper;
        HttpCryptoResponse cryptoResponse = (HttpCryptoResponse)responseWrapper;

        byte[] data = null;
        ServletOutputStream out = null;
        try
        {
            // The request's charset is copied onto the wrapper before its data is taken.
            cryptoResponse.setCharacterEncoding(request.getCharacterEncoding());
            
            // The real output stream is fetched before the data check, so it is obtained even when
            // there is nothing to send.
            out = response.getOutputStream();
            data = cryptoResponse.getResponseData();
            
            if(data==null)
            {
                // With no collected data, nothing is written and the session checks below never
                // run.
                return;
            }
            // without an encoding filter parameter or a charset from the client, the reply is read as UTF-8
            Logs.getLogger().debug("获取返回数据报文："+new String(data,StringUtils.defaultIfEmpty(request.getCharacterEncoding(), "utf8")));
        }
        catch (IOException e1)
        {
            // An IOException from fetching the stream or the data becomes EmpException code 0012.
            throw new EmpException("0012", "安全通道处理异常");
        }


        //获取的时候应该看session是否存在了
        String configVarName = ConfigManager.getString("/emp/security/httpRequest/configSessionVarName");
        if(StringUtils.isEmpty(configVarName)) throw new EmpException("0006", "未建立安全通道，请求拒绝");
        
        // getSession() with no argument creates a session if none exists, so a missing channel
        // shows up as a null config rather than a null session.
        HttpSession session = cryptoRequest.getSession();
        HttpCryptoConfig config = (HttpCryptoConfig)session.getAttribute(configVarName);
        //不存在不行，如果没有设置信息，也不行
        if(config == null)
        {
        	throw new EmpException("0006", "未建立安全通道，请求拒绝");
        }
        // Only "2" passes, and a new HttpCryptoConfig starts at "0".
        if(!"2".equals(config.getStatus())) {
        	throw new EmpException("0006", "未建立安全通道，请求拒绝");
        }
        
        SymmetricEncryption encryption = null;
        if (config.getChannelConfig().isCrypto()) {
	        
	        //如果需要加密，需要获取加密工具
	        String encryptClass = Constants.getEncryptClassName(config.getChannelConfig().getAlgorithm());
	        
	        try
	        {
	            // Constants maps the algorithm name to a class name, and the class is built
	            // through its no-argument constructor. Any failure, including a failed cast,
	            // becomes code 0012.
	            encryption = (SymmetricEncryption)Class.forName(encryptClass).newInstance();
	        }
	        catch(Throwable e)
	        {
	            throw new EmpException("0012", "安全通道处理异常");
	        }
        }
        
        byte[] bytes = data;
        //先压缩，再加密
        if(config.getChannelConfig().isZip())
        {
            // This mirrors HttpBeforeFilter, which decrypts first and then unzips.
            bytes = Compress.zipBytesToBytes(bytes);
            if(bytes == null) {
            	throw new EmpException("0012", "安全通道处理异常");
            }
        }

        if (config.getChannelConfig().isCrypto()) {
	        Logs.getLogger().debug("before: " + RSA.byte2HexStr(bytes));
	        // Encrypts with the key stored in the session's channel configuration.
	        bytes = encryption.encryptByteToByte(bytes, config.getChannelConfig().getCryptoKey());
	        Logs.getLogger().debug("after: " + RSA.byte2HexStr(bytes));
	        if (bytes == null) {
	        	throw new EmpException("0012", "安全通道处理异常");
	        }
        }
        data = bytes;
        
        try
        {
            // A write failure is only logged and not rethrown, so CryptoChannelFilter's exception
            // handler does not run for it.
            out.write(data);
            out.flush();
        }
        catch (IOException e)
        {
            Logs.getLogger().error("返回数据出错",e);
        }

    }

}
