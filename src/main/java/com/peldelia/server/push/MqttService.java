/*
 * Declares an empty class with no fields or methods.
 */
package com.peldelia.server.push;

public class MqttService {

}
