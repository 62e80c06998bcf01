/*
 * Stand-in for the IBM MQTT client class of the same name, which no registry serves: only the
 * members AndroidPusher calls, each handed on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttTopic {

	private final org.eclipse.paho.client.mqttv3.MqttTopic topic;

	MqttTopic(org.eclipse.paho.client.mqttv3.MqttTopic topic) {
		this.topic = topic;
	}

	public void publish(MqttMessage message) throws MqttException {
		topic.publish(message.message);
	}
}
