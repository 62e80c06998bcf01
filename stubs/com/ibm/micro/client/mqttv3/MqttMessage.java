/*
 * Stand-in for the IBM MQTT client class of the same name, which no registry serves: only the
 * members AndroidPusher calls, each handed on to the Eclipse Paho client.
 */
package com.ibm.micro.client.mqttv3;

public class MqttMessage {

	final org.eclipse.paho.client.mqttv3.MqttMessage message;

	public MqttMessage(byte[] payload) {
		message = new org.eclipse.paho.client.mqttv3.MqttMessage(payload);
	}

	public void setQos(int qos) {
		message.setQos(qos);
	}
}
