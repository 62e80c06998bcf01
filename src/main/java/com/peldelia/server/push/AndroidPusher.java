/*
 * Sends a payload to an Android device over MQTT, using the device token as the topic name. Any
 * exception is logged and rethrown as PushException code 2102.
 */
package com.peldelia.server.push;

import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.peldelia.util.PushException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidPusher implements IPusher {

	private static final Logger log = LoggerFactory.getLogger(AndroidPusher.class);
	
	MqttClient client = null;
	public AndroidPusher(MqttServer mqttServer)throws Throwable{
		String uri = "tcp://" + mqttServer.getIp() + ":" + mqttServer.getPort();
		client = new MqttClient(uri,mqttServer.getServerId());
		log.info("初始化mqtt服务器："+uri);
	}
	
	@Override
	public void push(int identifier, String payload, String tokenId)
			throws Throwable {
		try {
			// Connects lazily: on the first push, and again whenever the client reports that it is
			// disconnected.
			if(!client.isConnected()){
				client.connect();
			}
			byte[] bytes = payload.getBytes("UTF8");
			MqttMessage message = new MqttMessage(bytes);	
			// QoS 1 asks the broker for at-least-once delivery.
			message.setQos(1);
			MqttTopic topic = client.getTopic(tokenId);
			topic.publish(message);
		} catch (Exception e) {
			log.error("[" + tokenId + "]消息推送失败:" + e.getMessage());
			throw new PushException("2102", "[" + tokenId + "]消息推送失败:"
					+ e.getMessage());
		}			
	}

}
