/*
 * Trade that passes one Message to PushService.pushByList together with an explicit list of device
 * tokens. It reads alterBody, actionKey, platform and the tokens array from the request's data
 * object.
 */
package com.peldelia.server.sample.trades;

import com.peldelia.server.push.Message;
import com.peldelia.server.push.PushService;
import com.peldelia.server.sample.mvc.Context;
import com.peldelia.server.sample.mvc.ITrade;
import com.peldelia.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMultiMessage implements ITrade {

	@Override
	public void exec(Context context) throws Throwable {
		
		JSONObject data = context.getRequestJson().getJSONObject("data");
		String alterBody = JsonUtil.getJsonString(data, "alterBody");
		String actionKey = JsonUtil.getJsonString(data, "actionKey");
		String platform = JsonUtil.getJsonString(data, "platform");
		// tokens is required. Elements are copied in array order, so ["a","b"] becomes a two-item
		// list, and an empty array yields an empty list.
		JSONArray array = data.getJSONArray("tokens");
		List<String> tokens = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			tokens.add(array.getString(i));
		}
		Message msg = new Message();
		msg.setAlterBody(alterBody);
		msg.setActionKey(actionKey);
		if (data.has("badge")) {
			msg.setBadge(data.getInt("badge"));
		}
		if (data.has("emp")) {
			JSONObject customField = data.getJSONObject("emp");
			msg.setCustomField(customField.toString());
		}
		
		PushService.pushByList(platform, msg, "sys type/ e.g.",tokens);
	}

}
