/*
 * Negotiates the channel key for a client. It takes a server-generated config and, when encryption
 * is on, encrypts the random key with the RSA public key sent by the client. The config, which
 * still holds the plain key, is wrapped in an HttpCryptoConfig and stored in the session for later
 * requests. The reply tells the client the flags, the algorithm and the encrypted key. GET and
 * POST are handled the same way.
 */
package com.peldelia.server.servlet;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.filter.HttpCryptoConfig;
import com.peldelia.server.security.IChannelConfig;
import com.peldelia.server.security.ISecurityManager;
import com.peldelia.util.Logs;
import com.peldelia.util.crypto.RSA;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 协商安全通道密钥
 */
public class AgreementKeyServlet extends HttpServlet {
    
	private static final long serialVersionUID = 7543430796862598689L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);
    }

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doGet(request, response);
    }
    
    /**
     * 处理请求
     */
    public void process(ServletRequest request,ServletResponse response) throws ServletException, IOException{
    	
        ISecurityManager manager = new com.peldelia.server.security.SecurityManager();
        IChannelConfig cfg = manager.generateChannel(request,response);
        JSONObject jObject = new JSONObject();
        // Any failure below is only logged. This includes a null config, a missing data parameter
        // or malformed data. The reply is then "{}", because jObject is still empty.
        try {
            
        	//如果采用加密协商
        	if(cfg.isCrypto()){
        		
        		// Expected shape: {"data":{"publicKeyMod":...,"publicKeyExp":...}}; getString
        		// throws if either key is missing.
        		String pck = request.getParameter("data");
        		JSONObject dataGram = new JSONObject(pck);
                JSONObject data = dataGram.getJSONObject("data");
                String publicKeyMod = data.getString("publicKeyMod");
                String publicKeyExp = data.getString("publicKeyExp");
                
                // Only the encrypted form leaves the server; the plain cryptoKey stays inside cfg.
                String tmp = RSA.encryptByPublicKey(cfg.getCryptoKey(), publicKeyMod, publicKeyExp,"UTF8");
                cfg.setEncryptCryptoKey(tmp);
        	}
        	
        	HttpCryptoConfig httpCryptoConfig = new HttpCryptoConfig();
        	httpCryptoConfig.setStatus("2");
        	
        	 httpCryptoConfig.setChannelConfig(cfg);
        	
        	 
        	 // The session attribute name comes from config, so anything that reads this config
        	 // back must use the same configSessionVarName value.
        	 String sessionKey = ConfigManager.getString("/emp/security/httpRequest/configSessionVarName");
        	((HttpServletRequest)request).getSession().setAttribute(sessionKey, httpCryptoConfig);
        	
        	
        	jObject.put("isUseChannel", cfg.isUseChannel());
        	jObject.put("isCrypto", cfg.isCrypto());
        	jObject.put("isZip", cfg.isZip());
            jObject.put("algorithm", cfg.getAlgorithm());
            // When crypto is off, the algorithm and this key are null. org.json's put removes a
            // key given null, so both fields are left out of the reply.
            jObject.put("cryptoKey", cfg.getEncryptCryptoKey());
            jObject.put("success", true);
            jObject.put("errCode", "0000");
            jObject.put("errMsg", "");
        } catch (Exception e) {
            Logs.getLogger().info("协商安全通道密钥失败。", e);
        }
        response.setContentType("text/plain; charset=utf-8");
        PrintWriter writer = this.getPrintWriter(response);
        writer.write(jObject.toString());
        writer.flush();
        Logs.getLogger().info("协商安全通道密钥成功！");
    }
    
    /**
     * 获取 printWriter
     * @param res
     * @return
     */
    public PrintWriter getPrintWriter(ServletResponse res) {
        
        try {
            // Falls back to wrapping the output stream only when getWriter returns null. Any
            // exception, such as calling getWriter after getOutputStream, gives null.
            PrintWriter printWriter = res.getWriter();
            if (printWriter != null) {
                return printWriter;
            } else {
                printWriter = new PrintWriter(res.getOutputStream());
                return printWriter;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
