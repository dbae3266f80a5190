package com.solrofen.im;

/**
 * Callbacks for incoming messages and for server replies to sent messages, registered through
 * MessageService.setMessageListener. One-to-one callbacks carry a receiverId and bCall. Group
 * callbacks add fromId and msgType, and their receiverId is the group. Every receive callback
 * carries both an SDK-generated long msgId and the message's String UUID.
 */
public interface MessageListener {

	/**
	 * 服务器收到消息回复
	 *
	 * @param msgUUID
	 *            消息ID
	 * @param receiverId
	 *            接收者的ID
	 * @param status
	 *            状态码
	 * @param timestamp
	 *            时间戳
	 * @see {@link MessageStatus}
	 */
	void messageResponse(String msgUUID, long receiverId, MessageStatus status, long timestamp);

	/**
	 * 收到文本消息时的回调函数
	 *
	 * @param msgId
	 *            接收的SDK生成的消息ID
	 * @param receiverId
	 *            接收者的ID
	 * @param bCall
	 *            是否可以呼叫接收者
	 * @param body
	 *            短消息内容
	 * @param ts
	 *            时间戳
	 * @param msgUUID
	 *            接收的消息UUID
	 */
	void userMessageReceive(long msgId, String receiverId, boolean bCall, String body, long ts, String msgUUID);

    /**
     * 收到名片消息时的回调函数
     *
     * @param msgId
     *            接收的SDK生成的消息ID
     * @param receiverId
     *            接收者的ID
     * @param bCall
     *            是否可以呼叫接收者
     * @param body
     *            名片消息内容
     * @param ts
     *            时间戳
     * @param msgUUID
     *            接收的消息UUID
     */
	void contactReceive(long msgId, String receiverId, boolean bCall, String body, long ts, String msgUUID);

	/**
	 * 收到图片消息时的回调函数
	 *
	 * @param msgId
	 *            接收的SDK生成的消息ID
	 * @param receiverId
	 *            接收者的ID
	 * @param bCall
	 *            是否可以呼叫接收者
	 * @param url
	 *            图片URL
	 * @param ts
	 *            时间戳
	 * @param msgUUID
	 *            接收的消息UUID
	 */
	void imageReceive(long msgId, String receiverId, boolean bCall, String url, long ts, String msgUUID);

	/**
	 * Forwarded content arrives as raw bytes rather than a String. The other arguments follow the
	 * same order as the other one-to-one callbacks: msgId, receiverId, bCall, then ts and msgUUID
	 * after the payload.
	 */
	void forwardReceive(long msgId, String receiverId, boolean bCall, byte[] data, long ts, String msgUUID);

    /**
     * 收到音频消息时的回调函数
     *
     * @param msgId
     *            接收的SDK生成的消息ID
     * @param receiverId
     *            接收者的ID
     * @param bCall
     *            是否可以呼叫接收者
     * @param url
     *            音频URL
     * @param ts
     *            时间戳
     * @param msgUUID
     *            接收的消息UUID
     */
	void audioMessageReceive(long msgId, String receiverId, boolean bCall, String url, long ts, String msgUUID);

	/**
	 * 收到视频消息时的回调函数
	 *
	 * @param msgId
	 *            接收的SDK生成的消息ID
	 * @param receiverId
	 *            接收者的ID
	 * @param bCall
	 *            是否可以呼叫接收者
	 * @param describe
	 *            文字描述
	 * @param shortUrl
	 *            短视频URL
	 * @param videoUrl
	 *            视频URL
	 * @param ts
	 *            时间戳
	 * @param msgUUID
	 *            接收的消息UUID
	 */
	void videoMessageReceive(long msgId, String receiverId, boolean bCall, String describe, String shortUrl,String videoUrl, long ts, String msgUUID);

	/**
	 * 群组消息的回调函数
	 *
	 * @param msgId
	 *            接收的SDK生成的消息ID
	 * @param fromId
	 *            发送者的ID
	 * @param receiverId
	 *            群组的ID
	 * @param body        消息内容
	 * @param ts
	 *            时间戳
	 * @param msgUUID
	 *            接收的消息UUID
	 * @param msgType
	 *            收到消息的消息类型
	 *            {@link com.solrofen.im.MessageContentType}
	 */
	void groupMessageReceive(long msgId, String fromId, String receiverId, String body, long ts, String msgUUID, int msgType);

	/**
	 * 收到群组图片消息时的回调函数
	 *
	 * @param msgId
	 *            接收的SDK生成的消息ID
	 * @param fromId
	 *            发送者的ID
	 * @param receiverId
	 *            群组的ID
	 * @param url
	 *            图片URL
	 * @param ts
	 *            时间戳
	 * @param msgUUID
	 *            接收的消息UUID
     * @param msgType
     *            收到消息的消息类型
     *            {@link com.solrofen.im.MessageContentType}
	 */
	void groupImageReceive(long msgId, String fromId, String receiverId, String url, long ts, String msgUUID, int msgType);

    /**
     * 收到群组音频消息时的回调函数
     *
     * @param msgId
     *            接收的SDK生成的消息ID
     * @param fromId
     *            发送者的ID
     * @param receiverId
     *            群组的ID
     * @param url
     *            音频URL
     * @param ts
     *            时间戳
     * @param msgUUID
     *            接收的消息UUID
     * @param msgType
     *            收到消息的消息类型
     *            {@link com.solrofen.im.MessageContentType}
     */
	void groupAudioMessageReceive(long msgId, String fromId, String receiverId, String url, long ts, String msgUUID, int msgType);

    /**
     * 收到群组视频消息的回调函数
     *
     * @param msgId
     *            接收的SDK生成的消息ID
     * @param fromId
     *            发送者的ID
     * @param receiverId
     *            群组的ID
     * @param describe
     *            文字描述
     * @param shortUrl
     *            短视频URL
     * @param videoUrl
     *            视频URL
     * @param ts
     *            时间戳
     * @param msgUUID
     *            接收的消息UUID
     * @param msgType
     *            收到消息的消息类型
     *            {@link com.solrofen.im.MessageContentType}
     */
	void groupVideoMessageReceive(long msgId, String fromId, String receiverId, String describe, String shortUrl,String videoUrl, long ts, String msgUUID, int msgType);
}
