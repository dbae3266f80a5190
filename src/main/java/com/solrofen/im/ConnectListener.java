/*
 * Callback interface for connection events: message-server connect, disconnect, login and kickoff,
 * the UDP server, TCP heartbeats and peer-to-peer links. ConnectService.setConnectListener
 * registers an implementation with the proxy. Every method has the shape (int local_id, String)
 * and returns void. The string is named server in some methods and error in others, even for
 * success events, so its meaning comes from the method, not the parameter name.
 */
package com.solrofen.im;

public interface ConnectListener {

    void messageServerConnectStart(int local_id, String server);

    void messageServerConnectSuccess(int local_id, String server);

    void messageServerConnectError(int local_id, String error);

    void messageServerDisconnectStart(int local_id, String server);

    void messageServerDisconnectSuccess(int local_id, String server);

    void messageServerDisconnectError(int local_id, String error);

    void messageServerConnectTimeout(int local_id, String error);

    void messageServerLoginStart(int local_id, String error);

    void messageServerLoginSuccess(int local_id, String error);

    void messageServerLoginError(int local_id, String error);

    void messageServerKickoff(int local_id, String error);

    void udpServerConnectSuccess(int local_id, String error);

    void udpServerConnectError(int local_id, String error);

    void udpServerDisconnectSuccess(int local_id, String error);

    void udpServerDisconnectError(int local_id, String error);

    void tcpServerHeartbeating(int local_id, String error);

    void tcpServerHeartbeatSuccess(int local_id, String error);

    void tcpServerHeartbeatError(int local_id, String error);

    void p2pConnectSuccess(int local_id, String error);

    void p2pConnectError(int local_id, String error);

    void p2pDisconnectSuccess(int local_id, String error);
}
