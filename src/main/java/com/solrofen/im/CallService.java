/*
 * Facade over a UserAgentProxy fixed at construction. Every public call method forwards its
 * arguments unchanged, adds proxy.getUserAgentPtr() as the first argument, and returns the proxy's
 * result as is. It keeps no call state of its own, so any ordering between calls such as
 * videoCall, acceptVideo and hangup is left to the proxy. The protected constructor limits
 * creation to this package or a subclass.
 */
package com.solrofen.im;

public class CallService {
    
    private UserAgentProxy proxy;
    private CallListener callListener;
    
    protected CallService(UserAgentProxy proxy){
        this.proxy = proxy;
    }

    /**
     * Synchronized so that two threads setting listeners cannot interleave the field write with
     * the registration. The other methods here take no lock.
     */
    public synchronized void setCallListener(CallListener listener) {
        this.callListener = listener;
        this.proxy.registerCallListener(proxy.getUserAgentPtr(), this.callListener);
    }
    
    public boolean videoCall(String peerUserID, String roomID, byte[] extraData) {
        return this.proxy.videoCall(proxy.getUserAgentPtr(), peerUserID, roomID, extraData);
    }
    
    public boolean audioCall(String peerUserID, String roomID, byte[] extraData) {
        return this.proxy.audioCall(proxy.getUserAgentPtr(), peerUserID, roomID, extraData);
    }
    
    /**
     * Like acceptAudio, reject, hangup and busyCall, this names no peer or room. The proxy
     * receives only the pointer and extraData, so this class does not choose which call it acts
     * on.
     */
    public boolean acceptVideo(byte[] extraData) {
        return this.proxy.acceptVideo(proxy.getUserAgentPtr(), extraData);
    }

    public boolean acceptAudio(byte[] extraData) {
        return this.proxy.acceptAudio(proxy.getUserAgentPtr(), extraData);
    }
    
    public boolean reject() {
        return this.proxy.reject(proxy.getUserAgentPtr());
    }
    
    public boolean hangup() {
        return this.proxy.hangup(proxy.getUserAgentPtr());
    }
    
    public boolean busyCall() {
        return this.proxy.busyCall(proxy.getUserAgentPtr());
    }

    /**
     * Both arrays go to the proxy as they are, with no allocation or length check here, so the
     * caller must supply them.
     */
    public boolean getTransferFlow(long[] sendBytes, long[] recvBytes) {
        return this.proxy.getTransferFlow(proxy.getUserAgentPtr(), sendBytes, recvBytes);
    }
    
    public String getRoomId(){
    	return this.proxy.getRoomId(proxy.getUserAgentPtr());    	
    }

	public boolean inviteGame(String peerUserID, String roomID, int gameID,
			int mediaType, byte[] extraData) {
		return this.proxy.inviteGame(proxy.getUserAgentPtr(), peerUserID, roomID, gameID, mediaType, extraData);
	}

	public boolean acceptGame(String peerUserID, int gameID, int mediaType, byte[] extraData) {
		return this.proxy.acceptGame(proxy.getUserAgentPtr(), peerUserID, gameID, mediaType, extraData);
	}

	/**
	 * Unlike the other game methods, this passes no extraData.
	 */
	public boolean rejectGame(String peerUserID, int gameID, int mediaType) {
		return this.proxy.rejectGame(proxy.getUserAgentPtr(), peerUserID, gameID, mediaType);
	}

	public boolean hangupGame(String peerUserID, int gameID, int mediaType, byte[] extraData) {
		return this.proxy.hangupGame(proxy.getUserAgentPtr(), peerUserID, gameID, mediaType, extraData);
	}

	public boolean pushCallIncoming(String peerUserID, String roomID, int gameID, int mediaType) {
		return this.proxy.pushCallIncoming(proxy.getUserAgentPtr(), peerUserID, roomID, gameID, mediaType);
	}
	
	public boolean setSDP(String sdp) {
		return this.proxy.setSDP(proxy.getUserAgentPtr(), sdp);
	}

	/**
	 * ssrc, csrc and relayServer are forwarded untouched. groupHangup later needs only the groupID
	 * and extraData.
	 */
	public boolean groupCall(String groupID, String roomID, int ssrc,
			int csrc, String relayServer, byte[] extraData) {
		return this.proxy.groupCall(proxy.getUserAgentPtr(), groupID, roomID, ssrc, csrc, relayServer, extraData);
	}
	
	public boolean groupHangup(String groupID, byte[] extraData) {
		return this.proxy.groupHangup(proxy.getUserAgentPtr(), groupID, extraData);
	}
	
	public boolean getRelayServer(String roomID, int timeout) {
		return this.proxy.getRelayServer(proxy.getUserAgentPtr(), roomID, timeout);
	}
	
	public boolean liveCall(String liveRoom, int csrc, int method, int role, String param, byte[] extraData) {
		return this.proxy.liveCall(proxy.getUserAgentPtr(), liveRoom, csrc, method, role, param, extraData);
	}

	public boolean liveHangup(String liveRoom, byte[] extraData) {
		return this.proxy.liveHangup(proxy.getUserAgentPtr(), liveRoom, extraData);
	}
}
