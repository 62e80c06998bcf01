package com.peldelia.server.push.api;

/**
 * Every method returns 0 on success. LocalMessageManager throws RuntimeException on failure,
 * except pushByGroup, which returns 1. actMsg returns the updated row count, which is 0 when
 * nothing matches. Platform code "1" is iOS and "2" is Android.
 */
public interface IMessageManager {

	/**
	 * 推送消息到Android端
	 * @param body
	 * @param summary
	 * @param topic
	 * @return 0表示成功
	 */
    public int pushAndroid(String body, String summary, String topic, String msgContent);
    
    /**
     * 推送消息到iOS端
     * @param body
     * @param summary
     * @param topic
     * @return 0表示成功
     */
    public int pushIOS(String body, String summary, String topic, String msgContent);
    
    /**
     * 推送消息到设备
     * @param body
     * @param summary
     * @param topic
     * @param msgContent
     * @param deviceToken
     * @return 0表示成功
     */
    public int push(String body, String summary, String topic, String msgContent,String deviceToken);
    
    /**
     * 推送消息(所有)
     * @param body
     * @param summary
     * @param topic
     * @param msgContent
     * @return
     */
    public int pushAll(String body, String summary, String topic, String msgContent);
    
    /**
     * 根据标签推送消息
     * @param body
     * @param summary
     * @param topic
     * @param msgContent
     * @param groupId
     * @return
     */
    public int pushByGroup(String body, String summary, String topic, String msgContent,String groupId);
    /**
     * 加入某个标签
     * @param groupId
     * @param deviceToken
     * @return
     */
    public int joinGroup(String groupId,String deviceToken);
    
    /**
     * 从某个标签移除订阅
     * @param groupId
     * @param deviceToken
     * @return
     */
    public int removeFormGroup(String groupId,String deviceToken);
    
    /**
     * 该方法被客户端调用，表示消息已经送达，将status更新为已送达
     */
    public int actMsg(String topic,String deviceToken);
}
