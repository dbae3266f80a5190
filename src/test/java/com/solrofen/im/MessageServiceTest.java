/*
 * Covers MessageService and MediaService with the SdkTest fixture, where messages sent to OWN come
 * back to the same client, so each test reads both the send response and the arrival from the
 * messages or media recorder. The tests check the order of callbacks, the argument positions that
 * carry the sent fields, receipts, dispatch of generic messages by service and kind, and media
 * loopback as streams are turned off.
 */
package com.solrofen.im;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class MessageServiceTest extends SdkTest {
    private MessageService message;
    private final byte[] data = "fw".getBytes();

    @Before
    public void setUp() {
        message = proxy.getMessageService();
    }

    @Test
    public void oneToOneSendsArriveAsTheirCallbacks() {
        login();
        // Every send first answers messageResponse; only those addressed to OWN also arrive, so
        // the send to "2001" adds a response and nothing else.
        assertTrue(message.sendTextMessageToUser(OWN, "hi", "u1", true));
        assertTrue(message.sendTextMessageToUser("2001", "not mine", "u2", false));
        message.sendImageUrlToUser(OWN, "http://i", "u3", false);
        message.sendContactToUser(OWN, "card", "u4", false);
        message.sendForwardDataToUser(OWN, data, "u5", false);
        message.sendForwardDataInCall(OWN, data, "u6", false);
        // The four forward variants all arrive as forwardReceive.
        message.sendForwardDataToUserByUpdlus(OWN, data, "u7", false);
        message.sendForwardDataToBothUser(OWN, data, "u8", false);
        message.sendAudioMessageToUser(OWN, "http://a", "u9", false);
        message.sendVideoMessageToUser(OWN, "clip", "http://s", "http://v", "u10", false);
        assertEquals(asList("messageResponse", "userMessageReceive", "messageResponse", "messageResponse",
                "imageReceive", "messageResponse", "contactReceive", "messageResponse", "forwardReceive",
                "messageResponse", "forwardReceive", "messageResponse", "forwardReceive", "messageResponse",
                "forwardReceive", "messageResponse", "audioMessageReceive", "messageResponse",
                "videoMessageReceive"), messages.names);
        // Last response is for u10, carrying 1001 as a long and SUCCESS.
        assertEquals(asList("u10", 1001L, MessageStatus.SUCCESS), asList(messages.last("messageResponse")).subList(0, 3));
        // Entry 1 is the userMessageReceive for u1, right after its messageResponse.
        Object[] text = messages.args.get(1);
        assertEquals(asList(OWN, true, "hi", "u1"), asList(text[1], text[2], text[3], text[5]));
        // Same array instance, not an equal copy.
        assertSame(data, messages.last("forwardReceive")[3]);
        Object[] video = messages.last("videoMessageReceive");
        assertEquals(asList("clip", "http://s", "http://v", "u10"), asList(video[3], video[4], video[5], video[7]));
    }

    @Test
    public void groupSendsArriveAsGroupCallbacks() {
        login();
        assertTrue(message.sendTextMessageToGroup("3001", "hi", "g1", false, 1));
        message.sendImageUrlToGroup("3001", "http://i", "g2", false, 2);
        message.sendAudioMessageToGroup("3001", "http://a", "g3", false, 3);
        message.sendVideoMessageToGroup("3001", "clip", "http://s", "http://v", "g4", false, 4);
        // Each group arrival follows its send's response, so the arrivals sit at indexes 1, 3, 5
        // and 7.
        assertEquals(asList("groupMessageReceive", "groupImageReceive", "groupAudioMessageReceive",
                "groupVideoMessageReceive"), asList(messages.names.get(1), messages.names.get(3),
                messages.names.get(5), messages.names.get(7)));
        Object[] text = messages.last("groupMessageReceive");
        // The trailing int passed to the send comes back as the last argument checked.
        assertEquals(asList(OWN, "3001", "hi", "g1", 1), asList(text[1], text[2], text[3], text[5], text[6]));
        Object[] video = messages.last("groupVideoMessageReceive");
        assertEquals(asList("clip", "http://s", "http://v", "g4", 4), asList(video[3], video[4], video[5], video[7], video[8]));
    }

    @Test
    public void receiptsForArrivedMessages() {
        login();
        message.sendTextMessageToUser(OWN, "hi", "u1", false);
        // The arrival's first argument is the message id that the receipts take.
        long id = (Long) messages.last("userMessageReceive")[0];
        assertTrue(message.messageReceived(id));
        // A receipt answers with a messageResponse for the original u1 and the status RECEIVED.
        assertEquals(asList("u1", 1001L, MessageStatus.RECEIVED), asList(messages.last("messageResponse")).subList(0, 3));
        assertTrue(message.messageRead(id));
        assertEquals(MessageStatus.READ, messages.last("messageResponse")[2]);
        // Receipts for an id that never arrived return false.
        assertFalse(message.messageReceived(id + 100));
        assertFalse(message.messageRead(id + 100));
    }

    @Test
    public void genericMessagesReachTheirServiceAndKind() {
        login();
        GenericMessageManager manager = proxy.getGenericMessageManager();
        Recorder chatMap = new Recorder(), chatBytes = new Recorder(), other = new Recorder();
        manager.register("chat", chatMap.as(MapMessageListener.class));
        manager.register("chat", chatBytes.as(BytesMessageListener.class));
        manager.register("other", other.as(MapMessageListener.class));
        Map<String, String> map = Collections.singletonMap("k", "v");
        // A map send reaches only the map listener of "chat", and a byte send only its byte
        // listener; "other" hears nothing.
        assertTrue(manager.send("chat", OWN, "cn", map));
        assertTrue(manager.send("chat", OWN, "cn", data));
        assertEquals(asList("onMessage"), chatMap.names);
        assertSame(map, chatMap.last("onMessage")[1]);
        // The head map of the arrived message carries the recipient under "to".
        assertEquals(OWN, ((com.solrofen.im.generic.MessageHead) chatMap.last("onMessage")[0]).getHeadMap().get("to"));
        assertSame(data, chatBytes.last("onMessage")[1]);
        assertEquals(1, chatBytes.names.size());
        assertTrue(other.names.isEmpty());
    }

    @Test
    public void mediaComesBackWhileStreamsAreOn() {
        MediaService service = proxy.getMediaService();
        // Media loops back without a login: each send gives one matching receive callback.
        assertTrue(service.sendEncodedAudioData(data, 2, 5, 0));
        assertTrue(service.sendUnencodedAudioData(data, 2));
        assertTrue(service.sendEncodedVideoData(data, 2, 6, 1, 0, 0, 0));
        assertTrue(service.sendUnencodedVideoData(data, 2, 90));
        assertEquals(asList("audioUndecoededDataReceive", "audioDecoededDataReceive", "videoUndecoededDataReceive",
                "videoDecoededDataReceive"), media.names);
        assertEquals(asList(data, 2, 0, 0, 6, 1), asList(media.last("videoUndecoededDataReceive")).subList(0, 6));
        assertEquals(90, media.last("videoDecoededDataReceive")[2]);
        service.enableAudioStream(false);
        // With the audio stream off, the send is refused.
        assertFalse(service.sendUnencodedAudioData(data, 2));
        service.peerVideoEnabled(false);
        // With peer video off, the send is accepted but nothing comes back, so the count stays at
        // four.
        assertTrue(service.sendUnencodedVideoData(data, 2, 90));
        assertEquals(4, media.names.size());
        ClientDetailInfo detail = proxy.getUserService().getDetailInfo();
        // Self counts take every accepted send (2 audio, 3 video), while peer counts take only
        // those that came back (2 each).
        assertEquals(asList(2, 3, 2, 2), asList(detail.getSelfAudioPacket(), detail.getSelfVideoPacket(),
                detail.getPeerAudioPacket(), detail.getPeerVideoPacket()));
        assertTrue(service.getMediaInterface() != 0);
    }
}
