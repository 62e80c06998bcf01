/*
 * Decodes the incoming "data" request parameter according to the channel settings kept in the
 * session. It hands the plain text to HttpCryptoRequest, which parses it into the parameters the
 * rest of the chain sees. A session HttpCryptoConfig with status "2" is required first. With
 * neither zip nor crypto the value is passed on unchanged. With crypto it is decrypted to bytes,
 * and with zip those bytes, or the Base64-decoded value when there is no crypto, are unzipped. The
 * result is read as UTF-8.
 */
package com.peldelia.server.filter;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.config.Constants;
import com.peldelia.util.Base64Utils;
import com.peldelia.util.Compress;
import com.peldelia.util.EmpException;
import com.peldelia.util.Logs;
import com.peldelia.util.crypto.SymmetricEncryption;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class HttpBeforeFilter {

    public HttpBeforeFilter() {
    }

    public void exec(HttpServletRequest request, HttpServletResponse response, HttpServletRequestWrapper requestWrapper, HttpServletResponseWrapper responseWrapper)
    {
        HttpCryptoRequest cryptoRequest = (HttpCryptoRequest)requestWrapper;

        String data = null;

        //获取的时候应该看session是否存在了
        String configVarName = ConfigManager.getString("/emp/security/httpRequest/configSessionVarName");
        // Each of these checks throws code 0006, which HttpFilterExceptionHandle answers with
        // CHANNELTIMEOUT instead of a JSON body.
        if(StringUtils.isEmpty(configVarName)) throw new EmpException("0006", "未建立安全通道，请求拒绝");
        
        HttpSession session = cryptoRequest.getSession();
        // getSession() creates a session if none exists, so an unknown client reaches the
        // null-config check below.
        HttpCryptoConfig config = (HttpCryptoConfig)session.getAttribute(configVarName);
        //不存在不行，如果没有设置信息，也不行
        if(config == null)
        {
        	throw new EmpException("0006", "未建立安全通道，请求拒绝");
        }
        if(!"2".equals(config.getStatus())) {
        	throw new EmpException("0006", "未建立安全通道，请求拒绝");
        }

        // This reads from the original request, because the wrapper reports no parameters until
        // setData runs.
        data = request.getParameter("data");
        Logs.getLogger().debug("安全通道接收数据：" + data);
        
        // Without a data parameter, setData is never called and the wrapper reports no parameters
        // at all to the chain.
        if (data != null) {
        	
	        //如果是不压缩也不加密
	        if(!config.getChannelConfig().isZip() && !config.getChannelConfig().isCrypto())
	        {
	        	// This plain path leaves the fetch flag false. Only the decoding path below sets
	        	// it.
	        	cryptoRequest.setData(data);
	    		return;
	        }
	
	        //需要加密，需要获取加密工具类
	        SymmetricEncryption encryption = null;
	        if (config.getChannelConfig().isCrypto()) {
	            String encryptClass =
	                Constants.getEncryptClassName(config.getChannelConfig().getAlgorithm());
	            Logs.getLogger().debug("解密类");
	            try {
	                // Any failure to build the cipher class becomes code 0012 after being logged.
	                encryption =
	                        (SymmetricEncryption)Class.forName(encryptClass).newInstance();
	            } catch (Exception e) {
	                Logs.getLogger().error("解密类生成错误，返回原值", e);
	                throw new EmpException("0012", "安全通道处理异常");
	            }
	        }
	        
	        String value = data;
	        
	        byte[] from = null;
	        if (config.getChannelConfig().isCrypto()) {
	            Logs.getLogger().debug("encrypt text: " + value);
	            // The parameter text is decrypted straight to bytes, and a null result ends the
	            // request with code 0012.
	            from = encryption.decryptStringToByte(value, config.getChannelConfig().getCryptoKey());
	            if(from == null) {
	            	throw new EmpException("0012", "安全通道处理异常");
	            }
	        }
	        
	        if(config.getChannelConfig().isZip())
	        {
	            if(config.getChannelConfig().isCrypto())
	            {
	                //解密后直接解压
	            	from = Compress.unzipByteToByte(from);
	            }
	            else
	            {
	                //不需要解密，直接base64解密解压
	                from = Base64Utils.decode(value);
	                // If unzipping returns null, the check below is skipped and data keeps the
	                // original parameter text.
	                from = Compress.unzipByteToByte(from);
	            }
	        }
	        
	        if(from != null)
	        {
	            try {
	                // Decoded bytes are read as UTF-8 whatever charset the request declared.
	                data = new String(from, "utf8");
	            } catch (UnsupportedEncodingException e) {
	                Logs.getLogger().error("处理错，返回原值", e);
	            }
	        }
	        Logs.getLogger().debug("安全通道 --> 应用数据：" + data);
	    	cryptoRequest.setData(data);
	    	// The flag is set only on this decoding path, after setData has already parsed the
	    	// text.
	    	cryptoRequest.setFecthData(true);
        }
    }

}
