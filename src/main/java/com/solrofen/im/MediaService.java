/*
 * Exposes media operations for one UserAgentProxy. Each call is forwarded together with the
 * proxy's user-agent pointer, which is looked up again on every call rather than cached.
 */
package com.solrofen.im;

public class MediaService {
	private UserAgentProxy proxy;
	private MediaListener mediaListener;

	/**
	 * Only code in this package or subclasses can create one, and it keeps the proxy it is given.
	 */
	protected MediaService(UserAgentProxy p) {
		proxy = p;
	}

	/**
	 * Stores the listener and registers it with the proxy, so every call registers the listener it
	 * was given.
	 */
	public void setMediaListener(MediaListener listener){
		mediaListener = listener;
		proxy.registerMediaListener(proxy.getUserAgentPtr(),mediaListener);
	}

    /**
     * Returns the proxy's result unchanged, as do the other send and enable methods below.
     */
    public boolean sendEncodedAudioData(byte[] data, int len, int encode_type, int vad)
    {
    	return proxy.sendEncodedAudioData(proxy.getUserAgentPtr(), data, len, encode_type,vad);
    }

    public boolean sendUnencodedAudioData(byte[] data, int len)
    {
    	return proxy.sendUnencodedAudioData(proxy.getUserAgentPtr(), data, len);
    }

    public boolean sendEncodedVideoData(byte[] data, int len, int encode_type,
            int key_frame, int video_direction,int camPosition, int fitRate) {
		return proxy.sendEncodedVideoData(proxy.getUserAgentPtr(), data,
				len, encode_type, key_frame, video_direction, camPosition, fitRate);
	}

    public boolean sendUnencodedVideoData(byte[] data, int len, int video_direction)
    {
        return proxy.sendUnencodedVideoData(proxy.getUserAgentPtr(),data,len,video_direction);
    }

    public boolean enableAudioStream(boolean bEnable)
    {
        return proxy.enableAudioStream(proxy.getUserAgentPtr(),bEnable);
    }
    public boolean enableVideoStream(boolean bEnable)
    {
        return proxy.enableVideoStream(proxy.getUserAgentPtr(),bEnable);
    }

    public boolean peerAudioEnabled(boolean bEnable)
    {
        return proxy.peerAudioEnabled(proxy.getUserAgentPtr(),bEnable);
    }
    public boolean peerVideoEnabled(boolean bEnable)
    {
        return proxy.peerVideoEnabled(proxy.getUserAgentPtr(),bEnable);
    }

    /**
     * Returns the long value the proxy reports for the current user-agent pointer.
     */
    public long getMediaInterface()
    {
        return proxy.getMediaInterface(proxy.getUserAgentPtr());
    }

    /**
     * Passes the callback value through to the proxy along with the user-agent pointer.
     */
    public void registerMediaCallback(long callback)
    {
         proxy.registerMediaCallback(proxy.getUserAgentPtr(),callback);
    }
}
