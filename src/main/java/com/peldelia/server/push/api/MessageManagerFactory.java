/*
 * Lazily creates and caches one LocalMessageManager, handed out as the IMessageManager.
 */
package com.peldelia.server.push.api;

public class MessageManagerFactory {
	static IMessageManager manager = null;
	public static IMessageManager getMessageManager(){
		if(manager == null){
			manager = new LocalMessageManager();
		}
		return manager;
	}
	
}
