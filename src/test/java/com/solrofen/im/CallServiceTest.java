/*
 * Exercises CallService against the SdkTest fixture, in which calls to OWN come back to the same
 * client, so one test sees both sides of a call in the calls recorder. Each test logs in first,
 * drives a call through its states, and pins the exact argument arrays and the order of the
 * callbacks. The room id kept by the service is checked as it is set by an outgoing or pushed call
 * and cleared by hangup.
 */
package com.solrofen.im;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CallServiceTest extends SdkTest {
    /**
     * Extra payload whose identity is checked as it passes through the call callbacks.
     */
    private final byte[] extra = "x".getBytes();
    private CallService call;

    @Before
    public void setUp() {
        call = proxy.getCallService();
    }

    @Test
    public void videoCallRungAcceptedAndHungUp() {
        // Network type, local IP and front server are set before login because the test expects
        // all three to show up in the arguments of sendMediaDataStart after acceptVideo.
        connect.setNetwork(true, NetworkType.WIFI);
        connect.setLocalIp("127.0.0.2");
        connect.updateFrontServer("front.local");
        login();
        assertTrue(call.videoCall(OWN, "r1", extra));
        assertArrayEquals(new Object[] {2, OWN, extra}, calls.last("videoIncoming"));
        assertEquals("r1", call.getRoomId());
        assertTrue(call.acceptVideo(extra));
        assertArrayEquals(new Object[] {2, OWN, CallType.VIDEO_CALL, NetworkType.WIFI, 0, 0, "127.0.0.2",
                "front.local", "r1", 0}, calls.last("sendMediaDataStart"));
        proxy.getMediaService().sendUnencodedAudioData(extra, 1);
        // Single-element arrays act as out-parameters that getTransferFlow fills.
        long[] sent = new long[1], received = new long[1];
        assertTrue(call.getTransferFlow(sent, received));
        // One unencoded audio send during the call is expected to count once as sent and once as
        // received.
        assertEquals(asList(1L, 1L), asList(sent[0], received[0]));
        assertTrue(call.hangup());
        assertArrayEquals(new Object[] {2, OWN}, calls.last("hangup"));
        // Hangup clears the room id that videoCall stored.
        assertNull(call.getRoomId());
        // Full order of the call: both acks arrive before the incoming callback, and media starts
        // only after the accept.
        assertEquals(asList("serverAckCall", "peerAckCall", "videoIncoming", "videoAccept", "sendMediaDataStart",
                "hangup"), calls.names);
    }

    @Test
    public void audioCallRejectedThenBusy() {
        login();
        call.audioCall(OWN, "r1", extra);
        assertTrue(calls.names.contains("audioIncoming"));
        assertTrue(call.acceptAudio(null));
        assertEquals(CallType.AUDIO_CALL, calls.last("sendMediaDataStart")[2]);
        // After the reject, a new audioCall is accepted; once busyCall has answered it, a further
        // reject returns false.
        assertTrue(call.reject());
        assertTrue(call.audioCall(OWN, "r2", extra));
        assertTrue(call.busyCall());
        assertArrayEquals(new Object[] {3, OWN}, calls.last("busy"));
        assertFalse(call.reject());
    }

    @Test
    public void gameInvitedAcceptedAndHungUp() {
        login();
        assertTrue(call.inviteGame(OWN, "g1", 5, 1, extra));
        assertArrayEquals(new Object[] {2, OWN, 5, 1, extra}, calls.last("gameIncoming"));
        assertTrue(call.acceptGame(OWN, 5, 1, extra));
        assertArrayEquals(new Object[] {2, OWN, 5, 1, "g1"}, calls.last("gameStart"));
        assertTrue(call.hangupGame(OWN, 5, 1, extra));
        assertArrayEquals(new Object[] {2, OWN, 5, 1}, calls.last("gameHangup"));
        // A pushed incoming call from another user raises gameIncoming with null extra data and
        // takes over the room id.
        assertTrue(call.pushCallIncoming("2001", "g2", 6, 2));
        assertArrayEquals(new Object[] {3, "2001", 6, 2, null}, calls.last("gameIncoming"));
        assertEquals("g2", call.getRoomId());
        assertTrue(call.rejectGame("2001", 6, 2));
        assertArrayEquals(new Object[] {3, "2001"}, calls.last("reject"));
    }

    @Test
    public void groupAndLiveCalls() {
        login();
        assertTrue(call.getRelayServer("gr", 5));
        assertArrayEquals(new Object[] {2, "gr", "127.0.0.1"}, calls.last("gotRelayServer"));
        assertTrue(call.groupCall("3001", "gr", 1, 2, "relay.local", extra));
        assertArrayEquals(new Object[] {3, "3001", extra}, calls.last("groupAccept"));
        call.getRelayServer("gr", 5);
        assertEquals("relay.local", calls.last("gotRelayServer")[2]);
        assertTrue(call.groupHangup("3001", extra));
        assertArrayEquals(new Object[] {3, "3001", extra}, calls.last("groupHangup"));
        assertTrue(call.liveCall("live1", 1, 2, 3, "p", extra));
        assertArrayEquals(new Object[] {5, "live1", extra}, calls.last("liveAccept"));
        assertTrue(call.liveHangup("live1", extra));
        assertArrayEquals(new Object[] {5, "live1", extra}, calls.last("liveHangup"));
        // The live call has already been hung up, so a second hangup returns false.
        assertFalse(call.liveHangup("live1", extra));
    }
}
