/*
 * Bridges Java to a native messaging and calling library. A single shared proxy loads the library,
 * creates one native handle through init, and exposes each native entry point as a method that
 * takes that handle. The service objects it hands out (user, connect, message, call, media,
 * generic message) are created lazily and cached, and they forward their calls back here with the
 * handle read from getUserAgentPtr. A successful init must come before any getter call, or that
 * getter throws ProxyNoInitializationException. destory releases the handle, resets it to 0 and
 * drops every cached service, so a later init followed by a getter builds fresh ones.
 */
package com.solrofen.im;

import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAgentProxy {

    static {
        // Static initializers run in textual order, so this load is attempted before the singleton
        // below is constructed. If the load fails the class still initializes, and the first
        // native method call then fails with UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("hwnetwork");
        } catch (Throwable t) {
            // do nothing, throw exception if lib not exists while initializing
        }
    }

    /**
     * Native handle from initNative. A value above 0 means initialized; 0 means not yet
     * initialized or destroyed. Every handle-taking native call reads this field. Volatile, as the
     * start threads of init read it without the lock.
     */
    private volatile long userAgentPtr;

    /**
     * Cache for getUserService: null until it is first requested while the handle is above 0, and
     * reset to null by destory. The next four fields play the same role for their own getters.
     */
    UserService userService = null;

    ConnectService connectService = null;

    MessageService messageService = null;

    CallService callService = null;

    MediaService mediaService = null;

    /**
     * Unlike the other cached services, this one is also registered with the native side as the
     * generic-message listener when it is created.
     */
    private GenericMessageManager genericMessageManager = null;

    /**
     * Created when the class is initialized, after the library load above. getInstance always
     * returns this same object, so every caller shares one native handle.
     */
    private static UserAgentProxy instance = new UserAgentProxy();

    public static UserAgentProxy getInstance() {
        return instance;
    }

    /**
     * The services call this on every forwarded call instead of storing the handle, so they always
     * pass the current value, which is 0 after destory.
     */
    protected long getUserAgentPtr() {
        return this.userAgentPtr;
    }

    /**
     * Creates the native state and returns its handle. The six-argument init treats any result
     * that is not above 0 as failure.
     */
    protected native long initNative(String api_version, String client_version,
            int cpuCapacity, String package_name);

    protected native boolean setScreenAspect(long ptr, int screen_aspect);

    protected native boolean setAppID(long ptr, int appId);

    /**
     * Called by destory only while the handle is above 0. The handle is zeroed afterwards whatever
     * this returns.
     */
    protected native boolean destoryNative(long ptr);

    /**
     * init starts each of these three on its own new thread, and each reads userAgentPtr when its
     * thread runs.
     */
    protected native boolean startTcpMessageProcessThread(long ptr);

    protected native boolean startVideoMessageProcessThread(long ptr);

    protected native boolean startAudioMessageProcessThread(long ptr);

    /**
     * These log and minidump calls, like version, take no handle, so they do not depend on the
     * userAgentPtr field.
     */
    protected native boolean setLogFilePath(String path);

    protected native boolean setLogPrint(boolean sdkLogPrintSwitch);

    protected native boolean uploadLog(long ptr);

    protected native boolean setMinidumpPath(String filePath, String uploadUrl, String version);

    /**
     * The proxy registers the generic-message listener itself in getGenericMessageManager. The
     * user listener is registered through UserService.setUserListener.
     */
    protected native boolean registerUserListener(long ptr, UserListener listener);

    protected native boolean registerConnectListener(long ptr, ConnectListener listener);

    protected native boolean registerCallListener(long ptr, CallListener listener);

    protected native boolean registerMessageListener(long ptr, MessageListener listener);

    protected native boolean registerMediaListener(long ptr, MediaListener listener);

    protected native boolean registerGenericMessageListener(long ptr, GenericMessageListener listener);

    protected native boolean setHttpApi(long ptr, String url, String useragent, boolean ssl_verify);

    protected native boolean setClientVersion(long ptr, String version);

    protected native UserInfo getUserInfo(long ptr);

    protected native boolean updateUserInfo(long ptr, String nickname, String avatarUrl);

    protected native boolean register(long ptr, String sessionid, String mobile,
            String deviceType, String appId, String code, String language, String country,
            String osVersion, String nickname, String filepath, String sex);

    protected native boolean bindDevice(long ptr, String sessionId, String mobile, String deviceType,
            String osVersion, String language, String country, String appId, String code, String sex);

    protected native boolean deviceLogin(long ptr, String nameMd5, String deviceId, String cert,
            String osVersion);

    protected native boolean addContact(long ptr, String contactId);

    protected native boolean getContacts(long ptr, String uuid);

    protected native boolean videoCall(long ptr, String peerUserID, String roomID, byte[] extraData);

    protected native boolean audioCall(long ptr, String peerUserID, String roomID, byte[] extraData);

    protected native boolean reject(long ptr);

    protected native boolean acceptVideo(long ptr, byte[] extraData);

    protected native boolean acceptAudio(long ptr, byte[] extraData);

    protected native boolean hangup(long ptr);

    protected native boolean busyCall(long ptr);

    /**
     * Java passes the arrays by reference, so any values the native side stores in bytes_sent and
     * bytes_recv are visible to the caller after return.
     */
    protected native boolean getTransferFlow(long ptr, long bytes_sent[], long bytes_recv[]);

    protected native String getRoomId(long ptr);

    protected native boolean inviteGame(long ptr, String peerUserID, String roomID, int gameID,
            int mediaType, byte[] extraData);

    protected native boolean acceptGame(long ptr, String peerUserID, int gameID, int mediaType, byte[] extraData);

    protected native boolean rejectGame(long ptr, String peerUserID, int gameID, int mediaType);

    protected native boolean hangupGame(long ptr, String peerUserID, int gameID, int mediaType, byte[] extraData);

    protected native boolean pushCallIncoming(long ptr, String peerUserID, String roomID,
            int gameID, int mediaType);

    protected native boolean groupCall(long ptr, String groupID, String roomID, int ssrc,
            int csrc, String relayServer, byte[] extraData);

    protected native boolean groupHangup(long ptr, String groupID, byte[] extraData);

    protected native boolean getRelayServer(long ptr, String roomID, int timeout);

    protected native boolean liveCall(long ptr, String liveRoom,
            int csrc, int method, int role,
            String param, byte[] extraData);

    protected native boolean liveHangup(long ptr, String liveRoom, byte[] extraData);

    protected native boolean setSDP(long ptr, String sdp);

    protected native boolean setOSInfo(long ptr, String strOSInfo);

    protected native boolean setVoipSdp(long ptr, String voipSdp);

    protected native boolean sendTextMessageToUser(long ptr, String peerUserID, String body, String msgUUID,
            boolean bReSendFlag);

    protected native boolean sendTextMessageToGroup(long ptr, String groupID, String body, String msgUUID,
            boolean bReSendFlag, int msgType);

    protected native boolean sendImageUrlToUser(long ptr, String peerUserID, String url, String msgUUID,
            boolean bReSendFlag);

    protected native boolean sendImageUrlToGroup(long ptr, String groupID, String url, String msgUUID,
            boolean bReSendFlag, int msgType);

    protected native boolean sendContactToUser(long ptr, String peerUserID, String body, String msgUUID,
            boolean bReSendFlag);

    protected native boolean sendForwardDataToUser(long ptr, String peerUserID, byte body[],
            String msgUUID, boolean bReSendFlag);

    protected native boolean sendForwardDataInCall(long ptr, String userId, byte data[],
            String msgUUID, boolean bReSendFlag);

    protected native boolean sendForwardDataToUserByUpdlus(long ptr, String userId, byte[] data,
            String msgUUID, boolean bReSendFlag);

    protected native boolean sendForwardDataToBothUser(long ptr, String userId, byte[] data,
            String msgUUID, boolean bReSendFlag);

    protected native boolean sendAudioMessageToUser(long ptr, String peerUserID, String url, String msgUUID,
            boolean bReSendFlag);

    protected native boolean sendAudioMessageToGroup(long ptr, String groupID, String url, String msgUUID,
            boolean bReSendFlag, int msgType);

    protected native boolean sendVideoMessageToUser(long ptr, String peerUserID, String describe,
            String shortUrl, String videoUrl, String msgUUID, boolean bReSendFlag);

    protected native boolean sendVideoMessageToGroup(long ptr, String groupID, String describe,
            String shortUrl, String videoUrl, String msgUUID, boolean bReSendFlag, int msgType);

    protected native boolean messageReceived(long ptr, long msgid);

    protected native boolean messageRead(long ptr, long msgid);

    protected native boolean loginToTCPServer(long ptr, String userID, String sessionID,
            String hostname, String language, String regionCode);

    protected native boolean logoutFromTcpServer(long ptr);

    protected native boolean messageServerIsLogined(long ptr);

    protected native boolean udpServerIsConnected(long ptr);

    protected native boolean sendEncodedAudioData(long ptr, byte[] data, int len, int encode_type, int vad);

    protected native boolean sendUnencodedAudioData(long ptr, byte[] data, int len);

    protected native boolean sendEncodedVideoData(long ptr, byte[] data, int len, int encode_type,
            int key_frame, int video_direction, int camPosition, int fitRate);

    protected native boolean sendUnencodedVideoData(long ptr, byte[] data, int len, int video_direction);

    /**
     * local_id is a caller-supplied array. As with the transfer-flow arrays, anything stored in it
     * during the call is visible to the caller afterwards.
     */
    protected native boolean sendHttpRequest(long ptr, String url, Map params,
            boolean sendSessionId, HttpListener listener, int method, int[] local_id);

    protected native boolean uploadHttpRequest(long ptr, String url, String file,
            String fieldName, Map params, boolean sendSessionId, HttpUploadListener listener, int[] local_id);

    protected native boolean resumeUploadHttpRequest(long ptr, String headUrl, String url, String file,
            String fileName, String fieldName, Map headers, Map params, HttpUploadListener listener, int[] local_id);

    protected native boolean downloadHttpRequest(long ptr, String url, String file,
            Map params, boolean sendSessionId, HttpDownloadListener listener, int[] local_id);

    protected native boolean cancelHttpRequest(long ptr, int request_id);

    protected native boolean setLocalIp(long ptr, String ip);

    protected native boolean enableUpnp(long ptr, boolean enabled);

    protected native boolean setNetwork(long ptr, boolean connected, int type);

    protected native boolean updateFrontServer(long ptr, String hostname);

    protected native boolean setClientMode(long ptr, int client_mode);

    protected native int getClientMode(long ptr);

    protected native boolean backGroudSendHeartBeat(long ptr);

    protected native boolean enableAudioStream(long ptr, boolean enable);

    protected native boolean enableVideoStream(long ptr, boolean enable);

    protected native boolean peerAudioEnabled(long ptr, boolean enabled);

    protected native boolean peerVideoEnabled(long ptr, boolean enabled);

    protected native boolean setEncrypt(long ptr, boolean isEncrypt);

    protected native boolean setUserKey(long ptr, String publicKey, String privateKey);

    protected native boolean setSessionKey(long ptr, String nameMd5, String publicKey,
            String sendKey, String recvKey);

    protected native boolean requestForSessionkey(long ptr, String peer_nameMd5, String msg_uuid);

    protected native boolean replyForSessionkey(long ptr, String nameMd5, String sendKey,
            String recvKey, String msg_uuid);

    protected native boolean sendSystemMessage(long ptr, int messageType, int messageServerType, String from,
            String to, long ttl, String title, String content, String msg_uuid, boolean inVoip);

    protected native String decryptMessage(long ptr, String senderId, String content);

    protected native ClientDetailInfo getDetailInfo(long ptr);

    protected native LinkedHashMap getDetailInfo2(long ptr);

    protected native String strError(long ptr, int code);

    protected native long getMediaInterface(long ptr);

    protected native boolean registerMediaCallback(long ptr, long callback);

    /**
     * The two send overloads differ only in the body that goes with the MessageHead: a parameter
     * map or raw bytes.
     */
    protected native boolean send(long ptr, MessageHead head, Map param);

    protected native boolean send(long ptr, MessageHead head, byte[] body);

    /**
     * Static, so it needs neither the singleton nor a handle.
     */
    public native static String version();

    /**
     * Called only from the six-argument init, before initNative, and only when subprocess_type is
     * -1 or greater. Its result is ignored.
     */
    private native boolean fork(int type, String pidPath);

    /**
     * Initializes with empty strings, cpuCapacity 0 and no subprocess, because the four-argument
     * overload passes -2. It then sets the app id on whatever handle userAgentPtr now holds. The
     * value returned is init's result, not setAppID's.
     */
    public boolean init(int appid) {
        boolean ret = init("", "", 0, "");
        setAppID(userAgentPtr, appid);
        return ret;
    }
    
    /**
     * Passes subprocess_type -2, which is below the -1 threshold, so fork is skipped and the null
     * pidPath is never used.
     */
    public boolean init(String api_version, String client_version,
            int cpuCapacity, String package_name) {
        return this.init(api_version, client_version, cpuCapacity, -2, null, package_name);
    }

    public synchronized boolean init(String api_version, String client_version,
            int cpuCapacity, int subprocess_type, final String pidPath, String package_name) {
        // Because the method is synchronized, two callers cannot both pass this check and create
        // two handles. A second init on a live handle returns false and leaves the existing state
        // alone; only destory makes init possible again.
        if (userAgentPtr > 0) {
            return false;
        }

        // Example: a subprocess_type of -1 or 0 calls fork with pidPath, while -2 (the value the
        // shorter overloads pass) skips it. When fork runs, it runs before initNative, so the
        // native state is created afterwards.
        if (subprocess_type >= -1) {
            fork(subprocess_type, pidPath);
        }

        // The volatile field is assigned before the threads below start, so each thread reads the
        // new handle.
        userAgentPtr = initNative(api_version, client_version, cpuCapacity, package_name);

        // The threads are started only for a positive handle. On failure the field keeps
        // initNative's result and the method returns false.
        if (userAgentPtr > 0) {
            // Each start call runs on its own thread so that init does not wait for it. The Thread
            // objects are not kept, so nothing here joins them.
            Thread messageThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    startTcpMessageProcessThread(userAgentPtr);
                }

            });
            messageThread.start();

            Thread videoMessageThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    startVideoMessageProcessThread(userAgentPtr);
                }

            });
            videoMessageThread.start();

            Thread audioMessageThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    startAudioMessageProcessThread(userAgentPtr);
                }

            });
            audioMessageThread.start();
        }
        return userAgentPtr > 0;
    }

    /**
     * Clears every cached service and the stored user info before checking the handle, so the
     * caches are empty even when this method throws.
     */
    public synchronized boolean destory() {
        boolean ret = false;
        userService = null;
        connectService = null;
        messageService = null;
        callService = null;
        mediaService = null;
        genericMessageManager = null;
        userInfo = null;

        // Only a positive handle is released. A value of 0, or a negative one left by a failed
        // initNative, throws ProxyNoInitializationException.
        if (userAgentPtr > 0) {
            ret = destoryNative(userAgentPtr);
            // Zeroing the handle makes init and the getters treat the proxy as uninitialized, so
            // init may then create a new handle.
            userAgentPtr = 0;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }

        return ret;
    }

    /**
     * Written by setUserInfo and cleared by destory; nothing else in this class reads it.
     */
    private UserInfo userInfo;

    public void setUserInfo(UserInfo u) {
        userInfo = u;
    }

    /**
     * All six getters follow this pattern. A cached object is returned without checking the
     * handle; otherwise one is created only while the handle is above 0, and otherwise
     * ProxyNoInitializationException is thrown. Being synchronized, two threads never create two
     * instances.
     */
    public synchronized UserService getUserService() {
        if (userService != null) {
            return userService;
        }

        if (userAgentPtr > 0) {
            userService = new UserService(this);
            return userService;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }

    public synchronized CallService getCallService() {
        if (callService != null) {
            return callService;
        }

        if (userAgentPtr > 0) {
            callService = new CallService(this);
            return callService;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }

    public synchronized ConnectService getConnectService() {
        if (connectService != null) {
            return connectService;
        }

        if (userAgentPtr > 0) {
            connectService = new ConnectService(this);
            return connectService;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }

    public synchronized MessageService getMessageService() {
        if (messageService != null) {
            return messageService;
        }

        if (userAgentPtr > 0) {
            messageService = new MessageService(this);
            return messageService;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }

    public synchronized MediaService getMediaService() {
        if (mediaService != null) {
            return mediaService;
        }

        if (userAgentPtr > 0) {
            mediaService = new MediaService(this);
            return mediaService;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }

    public synchronized GenericMessageManager getGenericMessageManager() {
        if (genericMessageManager != null) {
            return genericMessageManager;
        }

        if (userAgentPtr > 0) {
            genericMessageManager = new GenericMessageManager(this);
            // Registration happens only here, at creation. The cached object keeps that
            // registration until destory drops it, and the next creation registers again on the
            // new handle.
            registerGenericMessageListener(this.userAgentPtr, genericMessageManager);
            return genericMessageManager;
        } else {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
    }
}
