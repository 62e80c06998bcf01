/*
 * Stand-in for the IBM MQTT client class of the same name, which no registry serves: only the
 * members AndroidPusher calls, each handed on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	public MqttClient(String serverURI, String clientId) throws MqttException {
		client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void connect() throws MqttException {
		client.connect();
	}

	public MqttTopic getTopic(String topic) {
		return new MqttTopic(client.getTopic(topic));
	}
}
