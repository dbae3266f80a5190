/*
 * Exposes the native library's user-account and client-configuration calls as plain methods. Each
 * method reads the proxy's current handle through getUserAgentPtr, forwards its arguments
 * unchanged to the matching UserAgentProxy native method and returns that result. Instances come
 * from UserAgentProxy.getUserService once the proxy holds a handle. Because the handle is read on
 * each call rather than stored, a service kept after destory passes 0. The UserListener set with
 * setUserListener has callbacks for register, bindDevice, deviceLogin, addContact and getContacts.
 */
package com.solrofen.im;

import java.util.LinkedHashMap;

public class UserService {

    UserAgentProxy proxy;

    UserListener userListener;

    /**
     * Protected; UserAgentProxy.getUserService builds it and caches it until destory clears the
     * cache.
     */
    protected UserService(UserAgentProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Stores the listener and then registers it under the current handle. Being synchronized,
     * concurrent calls cannot leave the stored listener different from the one registered last.
     */
    public synchronized void setUserListener(UserListener listener) {
        this.userListener = listener;
        proxy.registerUserListener(proxy.getUserAgentPtr(), userListener);
    }

    public boolean setScreenAspect(int screen_aspect) {
        return proxy.setScreenAspect(proxy.getUserAgentPtr(), screen_aspect);
    }

    /**
     * This is the same native call that UserAgentProxy.init(int) makes right after initialization.
     */
    public boolean setAppID(int appID) {
        return proxy.setAppID(proxy.getUserAgentPtr(), appID);
    }

    public boolean setHttpApi(String url, String useragent, boolean ssl_verify) {
        return proxy.setHttpApi(proxy.getUserAgentPtr(), url, useragent, ssl_verify);
    }

    public boolean setClientVersion(String version) {
        return proxy.setClientVersion(proxy.getUserAgentPtr(), version);
    }

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        // Queries the native side on every call rather than returning a stored value.
        return proxy.getUserInfo(proxy.getUserAgentPtr());
    }

    public boolean register(String sessionid, String mobile, String deviceType,
            String appId, String code, String language, String country,
            String osVersion, String nickname, String filepath, String sex) {
        return proxy.register(proxy.getUserAgentPtr(), sessionid, mobile, deviceType,
                appId, code, language, country, osVersion, nickname, filepath, sex);
    }

    public boolean bindDevice(String sessionId, String mobile, String deviceType,
            String osVersion, String language, String country, String appId, String code, String sex) {
        return proxy.bindDevice(proxy.getUserAgentPtr(), sessionId, mobile, deviceType,
                osVersion, language, country, appId, code, sex);
    }

    public boolean deviceLogin(String nameMd5, String deviceId, String cert,
            String osVersion) {
        return proxy.deviceLogin(proxy.getUserAgentPtr(), nameMd5, deviceId, cert,
                osVersion);
    }

    public boolean addContact(String contactId) {
        return proxy.addContact(proxy.getUserAgentPtr(), contactId);
    }

    public boolean getContacts() {
        // Passes a null uuid, whereas getContacts(String) sends the given one.
        return proxy.getContacts(proxy.getUserAgentPtr(), null);
    }
    
    public boolean updateUserInfo(String nickName, String avatarUrl) {
        return proxy.updateUserInfo(proxy.getUserAgentPtr(), nickName, avatarUrl);
    }

    public String strError(int code) {
        return proxy.strError(proxy.getUserAgentPtr(), code);
    }

    public boolean getContacts(String uuid) {
        return proxy.getContacts(proxy.getUserAgentPtr(), uuid);
    }

    public ClientDetailInfo getDetailInfo() {
        return proxy.getDetailInfo(proxy.getUserAgentPtr());
    }

    public LinkedHashMap getDetailInfo2() {
        return proxy.getDetailInfo2(proxy.getUserAgentPtr());
    }

    public boolean setEncrypt(boolean isEncrypt) {
        return proxy.setEncrypt(proxy.getUserAgentPtr(), isEncrypt);
    }

    public boolean setUserKey(String publicKey, String privateKey) {
        return proxy.setUserKey(proxy.getUserAgentPtr(), publicKey, privateKey);
    }

    public boolean setSessionKey(String nameMd5, String publicKey, String sendKey,
            String recvKey) {
        return proxy.setSessionKey(proxy.getUserAgentPtr(), nameMd5, publicKey, sendKey,
                recvKey);
    }

    public boolean requestForSessionkey(String peer_nameMd5, final String msg_uuid) {
        return proxy.requestForSessionkey(proxy.getUserAgentPtr(), peer_nameMd5, msg_uuid);
    }

    public boolean replyForSessionkey(String nameMd5, String sendKey, String recvKey,
            final String msg_uuid) {
        return proxy.replyForSessionkey(proxy.getUserAgentPtr(), nameMd5, sendKey, recvKey,
                msg_uuid);
    }

    public boolean sendSystemMessage(int messageType, int messageSubType, String from,
            String to, long ttl, String title, String content, final String msg_uuid,
            boolean inVoip) {
        // messageSubType is passed in the native messageServerType position, and inVoip goes
        // through unchanged.
        return proxy.sendSystemMessage(proxy.getUserAgentPtr(), messageType, messageSubType, from,
                to, ttl, title, content, msg_uuid, inVoip);
    }
    
    public boolean sendSystemMessage(int messageType, int messageServerType, String from,
            String to, long ttl, String title, String content, final String msg_uuid) {
        // Same as the overload above, with inVoip fixed to false.
        return proxy.sendSystemMessage(proxy.getUserAgentPtr(), messageType, messageServerType, from,
                to, ttl, title, content, msg_uuid, false);
    }

    public String decryptMessage(String senderId, String content) {
        return proxy.decryptMessage(proxy.getUserAgentPtr(), senderId, content);
    }

    public boolean setLogFilePath(String path) {
        // This call and setLogPrint and setMinidumpPath use native methods that take no handle, so
        // they do not read the proxy's handle at all.
        return proxy.setLogFilePath(path);
    }

    public boolean setLogPrint(boolean sdkLogPrintSwitch){
        return proxy.setLogPrint(sdkLogPrintSwitch);
    }
    
    public boolean uploadLog() {
        return proxy.uploadLog(proxy.getUserAgentPtr());
    }

    public boolean setOSInfo(String OSInfo) {
        return proxy.setOSInfo(proxy.getUserAgentPtr(), OSInfo);
    }

    public boolean setVoipSdp(String voipSdp) {
        return proxy.setVoipSdp(proxy.getUserAgentPtr(), voipSdp);
    }

    public boolean setMinidumpPath(String filePath, String uploadUrl, String version) {
        return proxy.setMinidumpPath(filePath, uploadUrl, version);
    }

    public boolean setClientMode(int client_mode) {
        return proxy.setClientMode(proxy.getUserAgentPtr(), client_mode);
    }

    public int getClientMode() {
        // Reads the mode back from the native side each time; no Java field holds the value set by
        // setClientMode.
        return proxy.getClientMode(proxy.getUserAgentPtr());
    }

    public boolean backGroudSendHeartBeat() {
        return proxy.backGroudSendHeartBeat(proxy.getUserAgentPtr());
    }
}
