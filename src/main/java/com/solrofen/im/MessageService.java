package com.solrofen.im;

/**
 * Forwards message calls to the proxy. It reads the user agent handle from the proxy on every
 * call. Results are returned unchanged from the proxy.
 */
public class MessageService {
	private UserAgentProxy proxy;
	private MessageListener messageListener;

	/**
	 * Protected, so instances come from this package or a subclass.
	 */
	protected MessageService(UserAgentProxy p) {
		proxy = p;
	}

	/**
	 * Synchronized so that storing the listener and registering it with the proxy happen as one
	 * step. Concurrent callers therefore cannot leave the stored field and the registered listener
	 * different.
	 */
	public synchronized void setMessageListener(MessageListener listener) {
		messageListener = listener;
		proxy.registerMessageListener(proxy.getUserAgentPtr(), messageListener);
	}


	/**
	 * 发送文本消息
	 *
	 * @param peerUserID
	 *            接受者的ID
	 * @param body
	 *            短消息内容
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 * @return 是否发送消息成功
	 */
	public boolean sendTextMessageToUser(String peerUserID, String body, String msgUUID, boolean bReSendFlag) {
		// msgUUID is chosen by the caller, and bReSendFlag marks a repeat of an earlier send.
		// Every send method below takes the same two arguments.
		return proxy.sendTextMessageToUser(proxy.getUserAgentPtr(), peerUserID, body, msgUUID, bReSendFlag);
	}

	/**
	 * 发送文本消息
	 *
	 * @param groupID
	 *            接受者的ID
	 * @param body
	 *            短消息内容
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 * @param msgType
	 *            消息内容类型
	 *            {@link com.solrofen.im.MessageContentType}
	 * @return 是否发送消息成功
	 */
	public boolean sendTextMessageToGroup(String groupID, String body, String msgUUID, boolean bReSendFlag, int msgType) {
		// Group sends add msgType, a MessageContentType value, which one-to-one sends do not take.
		return proxy.sendTextMessageToGroup(proxy.getUserAgentPtr(), groupID, body, msgUUID, bReSendFlag, msgType);
	}

	/**
	 * 发送图片URL地址到用户
	 *
	 * @param peerUserID
	 *            接受方ID
	 * @param url
	 *            图片url
	 * @param msgUUID
	 *            消息的UUID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 * @return 消息是否发送成功
	 */
	public boolean sendImageUrlToUser(String peerUserID, String url, String msgUUID, boolean bReSendFlag) {
		return proxy.sendImageUrlToUser(proxy.getUserAgentPtr(), peerUserID, url, msgUUID, bReSendFlag);
	}

	/**
	 * 发送图片URL地址到群组
	 *
	 * @param groupID
	 *            接受方ID
	 * @param url
	 *            图片url
	 * @param msgUUID
	 *            消息的UUID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 * @param msgType
	 *            消息内容类型
	 *            {@link com.solrofen.im.MessageContentType}
	 * @return 消息是否发送成功
	 */
	public boolean sendImageUrlToGroup(String groupID, String url, String msgUUID, boolean bReSendFlag, int msgType) {
		return proxy.sendImageUrlToGroup(proxy.getUserAgentPtr(), groupID, url, msgUUID, bReSendFlag, msgType);
	}

	/**
	 * 发送名片信息
	 *
	 * @param peerUserID
	 *            接受者的ID
	 * @param body
	 *            名片信息
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 */
	public boolean sendContactToUser(String peerUserID, String body, String msgUUID, boolean bReSendFlag) {
		return proxy.sendContactToUser(proxy.getUserAgentPtr(), peerUserID, body, msgUUID, bReSendFlag);
	}

	/**
	 * 转发消息或者转发名片
	 *
	 * @param peerUserID
	 *            接受者的ID
	 * @param body
	 *            转发消息
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 */
	public boolean sendForwardDataToUser(String peerUserID, byte[] body,
			String msgUUID, boolean bReSendFlag) {
		// Forwarded data is passed as raw bytes, unlike the String and URL bodies of the other
		// send methods.
		return proxy.sendForwardDataToUser(proxy.getUserAgentPtr(), peerUserID, body, msgUUID, bReSendFlag);
	}

	/**
	 * 转发多选消息或者转发名片
	 *
	 * @param groupId
	 *            接受者的ID
	 * @param data
	 *            转发消息
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 */
	public boolean sendForwardDataToGroup(String groupId, byte[] data,
			String msgUUID, boolean bReSendFlag) {
		return proxy.sendForwardDataToUserByUpdlus(proxy.getUserAgentPtr(), groupId, data, msgUUID, bReSendFlag);
	}

	/**
	 * 音视频通信中，转发多选消息或者转发名片
	 *
	 * @param userId
	 *            接受者的ID
	 * @param data
	 *            转发消息
	 * @param msgUUID
	 *            消息ID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 */
	public boolean sendForwardDataInCall(String userId, byte[] data,
			String msgUUID, boolean bReSendFlag) {
		return proxy.sendForwardDataInCall(proxy.getUserAgentPtr(), userId, data, msgUUID, bReSendFlag);
	}

	/**
	 * Passes the arguments straight to the proxy method of the same name with the current user
	 * agent handle.
	 */
	public boolean sendForwardDataToUserByUpdlus(String userId, byte[] data, String msgUUID, boolean bReSendFlag) {
		return proxy.sendForwardDataToUserByUpdlus(proxy.getUserAgentPtr(), userId, data, msgUUID, bReSendFlag);
	}

	/**
	 * Passes the arguments straight to the proxy method of the same name with the current user
	 * agent handle.
	 */
	public boolean sendForwardDataToBothUser(String userId, byte[] data, String msgUUID, boolean bReSendFlag) {
		return proxy.sendForwardDataToBothUser(proxy.getUserAgentPtr(), userId, data, msgUUID, bReSendFlag);
	}

	/**
	 * 发送用户语音消息
	 *
	 * @param peerUserID
	 *            接受方ID
	 * @param url
	 *            音频的下载URL
	 * @param msgUUID
	 *            消息的UUID
	 * @param bReSendFlag
	 *            是否为重发的消息
	 * @return 消息是否发送成功
	 */
	public boolean sendAudioMessageToUser(String peerUserID, String url, String msgUUID, boolean bReSendFlag) {
		return proxy.sendAudioMessageToUser(proxy.getUserAgentPtr(), peerUserID, url, msgUUID, bReSendFlag);
	}

    /**
     * 发送群组语音消息
     *
     * @param groupID
     *            接受方ID
     * @param url
     *            音频的下载URL
     * @param msgUUID
     *            消息的UUID
     * @param bReSendFlag
     *            是否为重发的消息
     * @param msgType
     *            消息内容类型
     *            {@link com.solrofen.im.MessageContentType}
     * @return 消息是否发送成功
     */
	public boolean sendAudioMessageToGroup(String groupID, String url, String msgUUID, boolean bReSendFlag, int msgType) {
		return proxy.sendAudioMessageToGroup(proxy.getUserAgentPtr(), groupID, url, msgUUID, bReSendFlag, msgType);
	}

    /**
     * 发送用户视频消息
     *
     * @param peerUserID
     *            接受方ID
     * @param describe
     *            视频文件的介绍
     * @param shortUrl
     *            小视频url
     * @param videoUrl
     *            原视频url
     * @param msgUUID
     *            消息的UUID
     * @param bReSendFlag
     *            是否为重发的消息
     */
	public boolean sendVideoMessageToUser(String peerUserID, String describe, String shortUrl,String videoUrl, String msgUUID, boolean bReSendFlag) {
		return proxy.sendVideoMessageToUser(proxy.getUserAgentPtr(), peerUserID, describe, shortUrl, videoUrl, msgUUID, bReSendFlag);
	}

    /**
     * 发送群组视频消息
     *
     * @param groupID
     *            接受方ID
     * @param describe
     *            视频文件的介绍
     * @param shortUrl
     *            小视频url
     * @param videoUrl
     *            原视频url
     * @param msgUUID
     *            消息的UUID
     * @param bReSendFlag
     *            是否为重发的消息
     * @param msgType
     *            消息内容类型
     *            {@link com.solrofen.im.MessageContentType}
     * @return 消息是否发送成功
     */
	public boolean sendVideoMessageToGroup(String groupID, String describe, String shortUrl,String videoUrl, String msgUUID, boolean bReSendFlag, int msgType) {
		return proxy.sendVideoMessageToGroup(proxy.getUserAgentPtr(), groupID, describe, shortUrl, videoUrl, msgUUID, bReSendFlag, msgType);
	}

	/**
	 * 接入服务器已经收到您的消息
	 *
	 * @param uuid
	 *            消息的ID
	 * @return 设置消息收到是否成功
	 */
	public boolean messageReceived(long uuid){
		// Takes the message id as a long, unlike the String msgUUID used when sending.
		return proxy.messageReceived(proxy.getUserAgentPtr(), uuid);
	}

	/**
	 * 对方已经阅读了您发送的消息
	 *
	 * @param uuid
	 *            消息的ID
	 */
	public boolean messageRead(long uuid){
		// Same long id form as messageReceived.
		return proxy.messageRead(proxy.getUserAgentPtr(), uuid);
	}
}
