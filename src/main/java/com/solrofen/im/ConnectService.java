/*
 * Wraps a UserAgentProxy for message-server login and logout, connection queries, HTTP requests
 * and network settings, passing proxy.getUserAgentPtr() first on each call. It keeps a local
 * login_status, guarded by a ReentrantLock, that gates login. After logoutFromMessageServer,
 * checkLoginToMessageServer refuses, and while the status is lOGIN, loginToMessageServer returns
 * true without calling the proxy. The lock is never held across a proxy call.
 */
package com.solrofen.im;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectService {

    /**
     * The lowercase first letter of lOGIN is how every reference spells it. Only a failed first
     * login returns the status to INIT after construction.
     */
    enum LoginStatus{INIT, lOGIN, LOGOUT}
    
    private UserAgentProxy proxy;
    private ConnectListener connectListener;
    /**
     * Read and written only while the lock is held, and set to INIT in the constructor.
     */
    private LoginStatus login_status;
    /**
     * Separate from the object monitor that setConnectListener takes, so setting a listener and
     * changing the login status do not wait on each other.
     */
    private Lock lock;
    
    protected ConnectService(UserAgentProxy proxy){
        this.proxy = proxy;
        this.login_status = LoginStatus.INIT;
        this.lock = new ReentrantLock();
    }
    
    public synchronized void setConnectListener(ConnectListener listener){
        this.connectListener = listener;
        this.proxy.registerConnectListener(proxy.getUserAgentPtr(), this.connectListener);
    }
    
    /**
     * Refuses only in the LOGOUT state, and INIT and lOGIN fall through. loginToMessageServer
     * itself accepts LOGOUT, so calling it directly after a logout still logs in: LOGOUT becomes
     * lOGIN and the proxy is called.
     */
    public boolean checkLoginToMessageServer(String userID, String sessionID, String hostname, String language, String regionCode) {
        
    	this.lock.lock();
    	if(this.login_status == LoginStatus.LOGOUT){
    	    this.lock.unlock(); 
    		return false;
    	}
        this.lock.unlock(); 
    	
    	return this.loginToMessageServer(userID, sessionID, hostname, language, regionCode);
    }
    
    public boolean loginToMessageServer(String userID, String sessionID, String hostname, String language, String regionCode) {
        // Any null or zero-length argument returns false before the lock or proxy is touched, so
        // the status is unchanged.
        if (userID == null || userID.length() <= 0 || sessionID == null
                || sessionID.length() <= 0 || hostname == null
                || hostname.length() <= 0 || language == null
                || language.length() <= 0 || regionCode == null || regionCode.length() <= 0) {
            return false;
        }

        this.lock.lock();
        // A second caller that arrives while the first caller's proxy login is still running sees
        // lOGIN and gets true at once.
        if (this.login_status == LoginStatus.lOGIN) {
            this.lock.unlock();
            return true;
        }
        // The status is set before the proxy call, so the proxy is called with the lock already
        // released. A failed proxy call puts the earlier status back, unless a logout came first.
        LoginStatus previous = this.login_status;
        this.login_status = LoginStatus.lOGIN;
        this.lock.unlock();
        
        boolean ret = this.proxy.loginToTCPServer(proxy.getUserAgentPtr(), userID, sessionID, hostname, language, regionCode);
        if (!ret) {
            this.lock.lock();
            if (this.login_status == LoginStatus.lOGIN) {
                this.login_status = previous;
            }
            this.lock.unlock();
        }
        return ret;
    }   
    
    /**
     * The status becomes LOGOUT before the proxy is called and stays so whatever the proxy
     * returns. This blocks checkLoginToMessageServer until loginToMessageServer is called
     * directly.
     */
    public boolean logoutFromMessageServer() {
        
        this.lock.lock();
        
        this.login_status = LoginStatus.LOGOUT;
        
        this.lock.unlock();
        
        return this.proxy.logoutFromTcpServer(proxy.getUserAgentPtr());
    }
    
    /**
     * Asks the proxy and ignores login_status, so the two can disagree, for example lOGIN locally
     * while this returns false.
     */
    public boolean messageServerIsLogined() {
        return this.proxy.messageServerIsLogined(proxy.getUserAgentPtr());
    }
    
    public boolean udpServerIsConnected() {
        return this.proxy.udpServerIsConnected(proxy.getUserAgentPtr());
    }
       
    /**
     * GET and POST share sendHttpRequest and differ only in the method code passed: 0 here and 1
     * in httpPost.
     */
    public boolean httpGet(String url, Map params, boolean sendSessionId, HttpListener listener, int[] local_id) {
       return this.proxy.sendHttpRequest(proxy.getUserAgentPtr(), url, params, sendSessionId, listener, 0, local_id); 
    }
    
    public boolean httpPost(String url, Map params, boolean sendSessionId, HttpListener listener, int[] local_id) {
        return this.proxy.sendHttpRequest(proxy.getUserAgentPtr(), url, params, sendSessionId, listener, 1, local_id); 
    }
    
    public boolean httpUpload(String url, String file, String fieldName,
			Map params, boolean sendSessionId, HttpUploadListener listener, int[] local_id) {
    	return this.proxy.uploadHttpRequest(proxy.getUserAgentPtr(), url, file, fieldName, params, sendSessionId, listener, local_id);
    }

	/**
	 * Unlike the other HTTP methods, this has no sendSessionId flag and takes a separate headers
	 * map.
	 */
	public boolean httpUploadResume(String headUrl, String url,
			String file, String fileName, String fieldName, Map headers,
			Map params, HttpUploadListener listener, int[] local_id) {
		return this.proxy.resumeUploadHttpRequest(proxy.getUserAgentPtr(), headUrl, url, file, fileName, fieldName, headers, params, listener, local_id);
	}
    
    public boolean httpDownload(String url, String file, Map params, boolean sendSessionId, HttpDownloadListener listener, int[] local_id) {
		return this.proxy.downloadHttpRequest(proxy.getUserAgentPtr(), url, file, params, sendSessionId, listener, local_id);
	}
    
    public boolean httpCancel(int request_id) {
		return this.proxy.cancelHttpRequest(proxy.getUserAgentPtr(), request_id);
	}
    
    public boolean setLocalIp(String ip) {
		return this.proxy.setLocalIp(proxy.getUserAgentPtr(), ip);
	}
    
    public boolean enableUpnp(boolean bEnable) {
		return this.proxy.enableUpnp(proxy.getUserAgentPtr(), bEnable);
	}
    
    /**
     * Sends type.ordinal(), so reordering NetworkType's constants changes the number the proxy
     * gets. A null type throws NullPointerException here.
     */
    public boolean setNetwork(boolean bEnable, NetworkType type) {
		return this.proxy.setNetwork(proxy.getUserAgentPtr(), bEnable, type.ordinal());
	}
    
    public boolean updateFrontServer(String hostname) {
		return this.proxy.updateFrontServer(proxy.getUserAgentPtr(), hostname);
	}
}
