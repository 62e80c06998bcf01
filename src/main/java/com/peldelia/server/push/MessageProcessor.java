/*
 * Parses the request's data parameter as JSON, reads the message fields and calls the matching
 * method of the IMessageManager supplied by the factory. Every field is read before the branch, so
 * fields that are absent are simply null for the operations that don't use them.
 */
package com.peldelia.server.push;

import com.peldelia.server.push.api.IMessageManager;
import com.peldelia.server.push.api.MessageManagerFactory;
import com.peldelia.util.EmpException;
import com.peldelia.util.JsonUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Calls the IMessageManager operation named in the data field's "operation".
 */
public class MessageProcessor {

	public static void process(HttpServletRequest request) {
		JSONObject data = new JSONObject(request.getParameter("data"));
		String operation = JsonUtil.getJsonString(data, "operation");
		String body = JsonUtil.getJsonString(data, "body");
		String summary = JsonUtil.getJsonString(data, "summary");
		String topic = JsonUtil.getJsonString(data, "topic");
		String msgContent = JsonUtil.getJsonString(data, "msgContent");
		String deviceToken = JsonUtil.getJsonString(data, "deviceToken");
		String groupId = JsonUtil.getJsonString(data, "groupId");
		IMessageManager manager = MessageManagerFactory.getMessageManager();
		if ("pushAndroid".equals(operation)) {
			manager.pushAndroid(body, summary, topic, msgContent);
		} else if ("pushIOS".equals(operation)) {
			manager.pushIOS(body, summary, topic, msgContent);
		} else if ("push".equals(operation)) {
			manager.push(body, summary, topic, msgContent, deviceToken);
		} else if ("pushAll".equals(operation)) {
			manager.pushAll(body, summary, topic, msgContent);
		} else if ("pushByGroup".equals(operation)) {
			// Only a result of 1 counts as failure and is raised as error 2102 with the group id;
			// any other result passes.
			if (manager.pushByGroup(body, summary, topic, msgContent, groupId) == 1) {
				throw new EmpException("2102", "[" + groupId + "]消息推送失败");
			}
		} else if ("joinGroup".equals(operation)) {
			manager.joinGroup(groupId, deviceToken);
		} else if ("removeFormGroup".equals(operation)) {
			manager.removeFormGroup(groupId, deviceToken);
		} else if ("actMsg".equals(operation)) {
			manager.actMsg(topic, deviceToken);
		} else {
			// Unknown operations, and a missing one (shown as "null"), end with psh002.
			throw new EmpException("psh002", "无效的请求功能：" + operation);
		}
	}
}
