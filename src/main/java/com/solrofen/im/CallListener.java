/*
 * Callback interface whose methods all return void and report call, game, group, live and relay
 * events. CallService.setCallListener hands an implementation to the proxy through
 * registerCallListener. Every method except setQosParameter takes an int local_id first and the
 * peer's user ID second, often followed by byte[] extraData. Game events also carry gameID and
 * mediaType.
 */
package com.solrofen.im;

public interface CallListener {

    void videoIncoming(int local_id, String peerUserID, byte[] extraData);

    void audioIncoming(int local_id, String peerUserID, byte[] extraData);

    void hangup(int local_id, String peerUserID);

    void busy(int local_id, String peerUserID);

    void videoAccept(int local_id, String peerUserID, byte[] extraData);

    void audioAccept(int local_id, String peerUserID, byte[] extraData);

    void reject(int local_id, String peerUserID);

    /**
     * The only method typed with CallType and NetworkType. The local and relay ports and IPs are
     * plain ints and strings, and the interface gives no range for cameraID.
     */
    void sendMediaDataStart(int local_id, String peerUserID, CallType callType,
            NetworkType networkType, int selfLocalPort,
            int selfTurnPort, String selfLocalIp, String selfTurnIp, 
            String sessionID, int cameraID);

    void missVideoCall(int local_id, String peerUserID, byte[] extraData, String roomID);

    void missAudioCall(int local_id, String peerUserID, byte[] extraData, String roomID);

    void peerOffline(int local_id, String peerUserID);

    void callAcceptTogether(int local_id, String peerUserID, byte[] extraData);

    void serverAckCall(int local_id, String peerUserID);

    void peerAckCall(int local_id, String peerUserID);

    void gameAccept(int local_id, String peerUserID, int gameID, int mediaType, byte[] extraData);

    void gameIncoming(int local_id, String peerUserID, int gameID, int mediaType, byte[] extraData);

    void gameAcceptTogether(int local_id, String peerUserID, int gameID, int mediaType, byte[] extraData);

    void gameHangup(int local_id, String peerUserID, int gameID, int mediaType);

    /**
     * The missed-call methods and gameStart are the only ones with a roomID parameter.
     */
    void missGameCall(int local_id, String peerUserID, int gameID, int mediaType, byte[] extraData, String roomID);

    void gameStart(int local_id, String peerUserID, int gameID, int mediaType, String roomID);

    void waitingData(int local_id, String peerUserID, int duration);

    void recoverData(int local_id, String peerUserID);

    /**
     * Takes just one string, with no local_id or peer ID, so the signature does not tie this event
     * to a peer.
     */
    void setQosParameter(String qosParameter);

    void groupAccept(int local_id, String peerUserID, byte[] extraData);

    void groupReject(int local_id, String peerUserID, byte[] extraData);
    
    void groupHangup(int local_id, String peerUserID, byte[] extraData);

    void gotRelayServer(int local_id, String peerUserID, String relayServer);
    
    void liveAccept(int local_id, String peerUserID, byte[] extraData);

    void liveHangup(int local_id, String peerUserID, byte[] extraData);
}
