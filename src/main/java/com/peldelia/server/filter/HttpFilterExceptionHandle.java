/*
 * Turns a channel failure into a reply body on the given response's output stream. An EmpException
 * with code 0006 produces the bare text CHANNELTIMEOUT, and anything else produces a one-line JSON
 * object with success set to false.
 */
package com.peldelia.server.filter;

import com.peldelia.util.EmpException;
import com.peldelia.util.JsonUtil;
import com.peldelia.util.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HttpFilterExceptionHandle {

    public void exec(Throwable e, HttpServletRequest request, HttpServletResponse response)
    {
        ServletOutputStream out=null;
        try
        {
            out = response.getOutputStream();
            if(e instanceof EmpException && "0006".equals(((EmpException)e).getErrCode()))
            {
                // getBytes() with no argument uses the platform's default charset.
                out.write("CHANNELTIMEOUT".getBytes());
            }
            else
            {
                out.write(genError(e));
            }

        }
        catch (IOException e1)
        {
            // Write failures are only logged and nothing is rethrown.
            Logs.getLogger().error("处理异常错误", e1);
        }

    }

    private byte[] genError(Throwable e) {

		// This default body is used for any error that is not an EmpException, and whenever
		// building the JSON fails.
		String sJson = "{\"success\":false, \"errCode\":\"9999\", \"errMsg\":\"请求异常被拒绝\"}";
		
		if (e != null && e instanceof EmpException) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("success", false);
				// errCode and errMsg come from the exception's getErrCode and getMessage.
				jsonObject.put("errCode", ((EmpException) e).getErrCode());
				jsonObject.put("errMsg", e.getMessage());
				sJson = JsonUtil.toOneLineString(jsonObject);
			} catch (Exception ee) {
			}
		}
		try {
			Logs.getLogger().info("安全通道异常：" + sJson);
			// The JSON body is always encoded as UTF-8.
			return sJson.getBytes("utf8");
		} catch (UnsupportedEncodingException e1) {
			return new byte[0];
		}
    }

}
