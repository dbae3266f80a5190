/*
 * Mutable Serializable bean that carries one client's connection details and media statistics.
 * These are identity strings, TCP and UDP server hosts with ports, the local and peer inner and
 * outer addresses, four blocks of audio and video packet counters, and CPU and memory figures.
 * Every member is a private field with a plain getter and setter. No setter validates, converts or
 * copies its argument, and no method derives one field from another. Unlike AdaptiveInfo, this
 * class defines no toString, so printing an instance shows only the default object text.
 */
package com.solrofen.im;

import java.io.Serializable;

public class ClientDetailInfo implements Serializable {
    /**
     * nameMd5, sessionId and deviceId are plain strings that stay null until their setters run.
     */
    private String nameMd5;
    private String sessionId;
    private String deviceId;
    /**
     * Server hosts are strings and ports are ints. Ports read 0 until set, and no range such as 1
     * to 65535 is enforced.
     */
    private String tcpServer;
    private int tcpPort;
    private String udpServer;
    private int udpPort;
    private String[] selfInIp = new String[0];  //缺省为空数组而不是null
    private int selfInPort;
    /**
     * The outer address is a single string while the inner address of the same side is an array,
     * so one side can hold several inner IPs against one outer IP and port.
     */
    private String selfOutIp;
    private int selfOutPort;
    /**
     * Starts as an empty array, the same default as selfInIp, so a fresh instance can be looped
     * over without a null check.
     */
    private String []peerInIp = new String[0];
    private int peerInPort;
    private String peerOutIp;
    private int peerOutPort;
    
    /**
     * Each of the four statistics blocks (self and peer, audio and video) has the same six ints:
     * packet count, lost, disorder, the two rates and jitter. All start at 0, and this class does
     * not fix the units of the rates or the jitter.
     */
    private int selfAudioPacket;
    private int selfAudioLost;
    private int selfAudioDisorder;
    private int selfAudioLostRate;
    private int selfAudioDisorderRate;
    private int selfAudioJitter;       
    
    /**
     * Video block for the local side, laid out like the audio block above it.
     */
    private int selfVideoPacket;
    private int selfVideoLost;
    private int selfVideoDisorder;
    private int selfVideoLostRate;
    private int selfVideoDisorderRate;
    private int selfVideoJitter;  
    
    /**
     * The peer blocks mirror the self blocks field for field, so adding one statistic means four
     * new fields and eight new accessors.
     */
    private int peerAudioPacket;
    private int peerAudioLost;
    private int peerAudioDisorder;
    private int peerAudioLostRate;
    private int peerAudioDisorderRate;
    private int peerAudioJitter;    
    
    private int peerVideoPacket;
    private int peerVideoLost;
    private int peerVideoDisorder;
    private int peerVideoLostRate;
    private int peerVideoDisorderRate;
    private int peerVideoJitter; 
    
    /**
     * cpuUsed and memUsed are ints with no unit or range defined here.
     */
    private int cpuUsed;
    private int memUsed;
    
    /**
     * Returns null until setNameMd5 runs, since the field has no default.
     */
    public String getNameMd5() {
        return nameMd5;
    }

    public void setNameMd5(String nameMd5) {
        this.nameMd5 = nameMd5;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTcpServer() {
        return tcpServer;
    }
    
    public void setTcpServer(String tcpServer) {
        this.tcpServer = tcpServer;
    }
    
    public int getTcpPort() {
        return tcpPort;
    }
    
    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }
    
    public String getUdpServer() {
        return udpServer;
    }
    
    public void setUdpServer(String udpServer) {
        this.udpServer = udpServer;
    }
    
    public int getUdpPort() {
        return udpPort;
    }
    
    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * object's value.
     */
    public String[] getPeerInIp() {
        return peerInIp;
    }

    /**
     * Stores the caller's array reference, so a later change to that array shows through
     * getPeerInIp. Passing null replaces the empty-array default with null.
     */
    public void setPeerInIp(String[] peerInIp) {
        this.peerInIp = peerInIp;
    }

    public int getPeerInPort() {
        return peerInPort;
    }

    public void setPeerInPort(int peerInPort) {
        this.peerInPort = peerInPort;
    }

    public String getPeerOutIp() {
        return peerOutIp;
    }

    public void setPeerOutIp(String peerOutIp) {
        this.peerOutIp = peerOutIp;
    }

    public int getPeerOutPort() {
        return peerOutPort;
    }

    public void setPeerOutPort(int peerOutPort) {
        this.peerOutPort = peerOutPort;
    }

    public String[] getSelfInIp() {
        return selfInIp;
    }

    /**
     * Follows the same reference-storing rule as setPeerInIp, so after setSelfInIp(null),
     * getSelfInIp returns null.
     */
    public void setSelfInIp(String[] selfInIp) {
        this.selfInIp = selfInIp;
    }

    public int getSelfInPort() {
        return selfInPort;
    }

    public void setSelfInPort(int selfInPort) {
        this.selfInPort = selfInPort;
    }

    public String getSelfOutIp() {
        return selfOutIp;
    }

    public void setSelfOutIp(String selfOutIp) {
        this.selfOutIp = selfOutIp;
    }

    public int getSelfOutPort() {
        return selfOutPort;
    }

    public void setSelfOutPort(int selfOutPort) {
        this.selfOutPort = selfOutPort;
    }

    public int getSelfAudioLost() {
        return selfAudioLost;
    }

    public void setSelfAudioLost(int selfAudioLost) {
        this.selfAudioLost = selfAudioLost;
    }

    public int getSelfAudioDisorder() {
        return selfAudioDisorder;
    }

    public void setSelfAudioDisorder(int selfAudioDisorder) {
        this.selfAudioDisorder = selfAudioDisorder;
    }

    public int getSelfAudioLostRate() {
        return selfAudioLostRate;
    }

    public void setSelfAudioLostRate(int selfAudioLostRate) {
        this.selfAudioLostRate = selfAudioLostRate;
    }

    public int getSelfAudioDisorderRate() {
        return selfAudioDisorderRate;
    }

    public void setSelfAudioDisorderRate(int selfAudioDisorderRate) {
        this.selfAudioDisorderRate = selfAudioDisorderRate;
    }

    public int getSelfAudioJitter() {
        return selfAudioJitter;
    }

    public void setSelfAudioJitter(int selfAudioJitter) {
        this.selfAudioJitter = selfAudioJitter;
    }

    public int getSelfVideoLost() {
        return selfVideoLost;
    }

    public void setSelfVideoLost(int selfVideoLost) {
        this.selfVideoLost = selfVideoLost;
    }

    public int getSelfVideoLostRate() {
        return selfVideoLostRate;
    }

    public void setSelfVideoLostRate(int selfVideoLostRate) {
        this.selfVideoLostRate = selfVideoLostRate;
    }

    public int getSelfVideoDisorderRate() {
        return selfVideoDisorderRate;
    }

    public void setSelfVideoDisorderRate(int selfVideoDisorderRate) {
        this.selfVideoDisorderRate = selfVideoDisorderRate;
    }

    public int getSelfVideoDisorder() {
        return selfVideoDisorder;
    }

    public void setSelfVideoDisorder(int selfVideoDisorder) {
        this.selfVideoDisorder = selfVideoDisorder;
    }

    public int getSelfVideoJitter() {
        return selfVideoJitter;
    }

    public void setSelfVideoJitter(int selfVideoJitter) {
        this.selfVideoJitter = selfVideoJitter;
    }

    public int getPeerAudioLost() {
        return peerAudioLost;
    }

    public void setPeerAudioLost(int peerAudioLost) {
        this.peerAudioLost = peerAudioLost;
    }

    public int getPeerAudioDisorder() {
        return peerAudioDisorder;
    }

    public void setPeerAudioDisorder(int peerAudioDisorder) {
        this.peerAudioDisorder = peerAudioDisorder;
    }

    public int getPeerAudioLostRate() {
        return peerAudioLostRate;
    }

    public void setPeerAudioLostRate(int peerAudioLostRate) {
        this.peerAudioLostRate = peerAudioLostRate;
    }

    public int getPeerAudioDisorderRate() {
        return peerAudioDisorderRate;
    }

    public void setPeerAudioDisorderRate(int peerAudioDisorderRate) {
        this.peerAudioDisorderRate = peerAudioDisorderRate;
    }

    public int getPeerAudioJitter() {
        return peerAudioJitter;
    }

    public void setPeerAudioJitter(int peerAudioJitter) {
        this.peerAudioJitter = peerAudioJitter;
    }

    public int getPeerVideoLost() {
        return peerVideoLost;
    }

    public void setPeerVideoLost(int peerVideoLost) {
        this.peerVideoLost = peerVideoLost;
    }

    public int getPeerVideoDisorder() {
        return peerVideoDisorder;
    }

    public void setPeerVideoDisorder(int peerVideoDisorder) {
        this.peerVideoDisorder = peerVideoDisorder;
    }

    public int getPeerVideoLostRate() {
        return peerVideoLostRate;
    }

    public void setPeerVideoLostRate(int peerVideoLostRate) {
        this.peerVideoLostRate = peerVideoLostRate;
    }

    public int getPeerVideoDisorderRate() {
        return peerVideoDisorderRate;
    }

    public void setPeerVideoDisorderRate(int peerVideoDisorderRate) {
        this.peerVideoDisorderRate = peerVideoDisorderRate;
    }

    public int getPeerVideoJitter() {
        return peerVideoJitter;
    }

    public void setPeerVideoJitter(int peerVideoJitter) {
        this.peerVideoJitter = peerVideoJitter;
    }

    /**
     * Nothing ties the packet count to the lost count, so a lost value larger than the packet
     * value is stored without complaint.
     */
    public int getSelfAudioPacket() {
        return selfAudioPacket;
    }

    public void setSelfAudioPacket(int selfAudioPacket) {
        this.selfAudioPacket = selfAudioPacket;
    }

    public int getSelfVideoPacket() {
        return selfVideoPacket;
    }

    public void setSelfVideoPacket(int selfVideoPacket) {
        this.selfVideoPacket = selfVideoPacket;
    }

    public int getPeerAudioPacket() {
        return peerAudioPacket;
    }

    public void setPeerAudioPacket(int peerAudioPacket) {
        this.peerAudioPacket = peerAudioPacket;
    }

    public int getPeerVideoPacket() {
        return peerVideoPacket;
    }

    public void setPeerVideoPacket(int peerVideoPacket) {
        this.peerVideoPacket = peerVideoPacket;
    }

    /**
     * A value read here is whatever the last setter stored, or 0 if no setter has run.
     */
    public int getCpuUsed() {
        return cpuUsed;
    }

    public void setCpuUsed(int cpuUsed) {
        this.cpuUsed = cpuUsed;
    }

    public int getMemUsed() {
        return memUsed;
    }

    public void setMemUsed(int memUsed) {
        this.memUsed = memUsed;
    }

}
