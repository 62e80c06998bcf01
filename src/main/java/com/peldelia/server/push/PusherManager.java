/*
 * Builds once per JVM one Android pusher per configured MQTT server, keyed by ip-port, plus an iOS
 * pusher when a certificate path is configured. getPusher returns the iOS pusher for iOS rows;
 * otherwise it looks up the device's MqttSession to pick the pusher for that server, creating and
 * caching one for a server outside configuration. All pushers live in static fields behind a
 * double-checked lazy instance.
 */
package com.peldelia.server.push;

import com.peldelia.server.config.ConfigManager;
import com.peldelia.server.push.pojo.MqttSession;
import com.peldelia.server.push.pojo.PushDataSource;
import com.peldelia.server.util.LockFactory;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.nutz.dao.impl.NutDao;

public class PusherManager {
	private static volatile PusherManager instance;
	private static ConcurrentHashMap<String, IPusher> androidPushers = new ConcurrentHashMap<String, IPusher>();
	private static IPusher iosPusher = null;
	
	/**
	 * If building pushers throws, the exception reaches this first caller but instance is still
	 * set, so later calls reuse it without retrying setup.
	 */
	public static PusherManager getInstance() throws Throwable{
		if(instance== null){
			synchronized(LockFactory.class){
				if(instance == null){
					try{
						List<MqttServer> servers = ConfigManager.getInstance().getMqttServerList();
						if(servers !=null && servers.size() > 0){
							for(MqttServer server : servers){
								//创建推送引擎对象
								AndroidPusher pusher = new AndroidPusher(server);
								androidPushers.put(server.getIp() + "-" + server.getPort() , pusher);
							}
						}
						String iosConfig = ConfigManager.getString("/emp/push/ios/certFile");
						// A missing or empty certificate path leaves iosPusher null, and getPusher
						// then returns null for iOS.
						if(iosConfig !=null && !iosConfig.equals("")){
							iosPusher = new IOSPusher();
						}
					}finally{
						// Published only once the pushers are in place. When the iOS pusher cannot be
						// built, the Android ones still serve.
						instance = new PusherManager();
					}
				}
				
			}
		}
		
		return instance;
	}

	public IPusher getPusher(String platform,String tokenId) throws Throwable {
		if(PushService.IOS.equals(platform)){
			return iosPusher;
		}
		
		NutDao dao  = PushDataSource.getNutDao();
		MqttSession mqttSession = dao.fetch(MqttSession.class, tokenId);
		if(mqttSession == null){
			IPusher[] arr = androidPushers.values().toArray(new IPusher[androidPushers.size()]);
			// Without a recorded session any configured Android pusher is picked at random; with
			// none configured, Random.nextInt(0) throws IllegalArgumentException.
			return arr[new Random().nextInt(arr.length)];
		}
		String key = mqttSession.getServerIp() + "-" + mqttSession.getServerPort();
		IPusher ipusher = androidPushers.get(key);
		// A session naming a server not in configuration gets a new pusher, cached under the same
		// ip-port key for later calls.
		if(ipusher == null){
			MqttServer server = new MqttServer();
			server.setIp(mqttSession.getServerIp());
			server.setPort(mqttSession.getServerPort());
			server.setServerId(String.valueOf(new Random().nextInt()));
			ipusher = new AndroidPusher(server);
			androidPushers.put(server.getIp() + "-" + server.getPort() , ipusher);
		}
		return ipusher;
	}
	
}
