/*
 * Walks one client through a full session against the SDK, in the order the calls need: init the
 * singleton proxy, fetch each service and attach a printing listener, log in, send a text, place,
 * accept and hang up a video call, send a generic map message, then log out and destory. Each
 * service getter throws ProxyNoInitializationException unless init has run, so init comes first
 * and destory comes last. Every listener is a dynamic proxy built by printer, so one handler
 * serves all listener interfaces.
 */
import com.solrofen.im.CallListener;
import com.solrofen.im.CallService;
import com.solrofen.im.ConnectListener;
import com.solrofen.im.ConnectService;
import com.solrofen.im.GenericMessageManager;
import com.solrofen.im.MessageListener;
import com.solrofen.im.UserAgentProxy;
import com.solrofen.im.generic.MapMessageListener;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

/**
 * The usual path of an app: init the proxy, register listeners, log in to the message server,
 * send a text message, call and hang up, send a generic message, log out and destroy the proxy.
 * Every listener here prints each callback it gets.
 */
public class Example {

    /**
     * Builds a java.lang.reflect.Proxy for any listener interface, printing the interface's simple
     * name, the callback name and its deep-printed arguments.
     */
    static <T> T printer(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // Proxy routes equals, hashCode and toString here as well; they are answered
                    // by identity and by the simple name so that they print nothing.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : type.getSimpleName();
                    }
                    System.out.println(type.getSimpleName() + "." + method.getName() + " "
                            + Arrays.deepToString(args));
                    // Answering true to boolean callbacks keeps a MapMessageListener registered,
                    // since returning false would unregister it after the current message.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
    }

    public static void main(String[] args) {
        String me = "1001";
        UserAgentProxy agent = UserAgentProxy.getInstance();
        // Must precede every getter below; without a handle they throw
        // ProxyNoInitializationException.
        agent.init(7);

        ConnectService connect = agent.getConnectService();
        connect.setConnectListener(printer(ConnectListener.class));
        agent.getMessageService().setMessageListener(printer(MessageListener.class));
        CallService call = agent.getCallService();
        call.setCallListener(printer(CallListener.class));
        GenericMessageManager generic = agent.getGenericMessageManager();
        generic.register("chat", printer(MapMessageListener.class));

        // Login comes before any send or call so that those have a session to go through.
        connect.loginToMessageServer(me, "session-1", "127.0.0.1", "en", "CN");
        agent.getMessageService().sendTextMessageToUser(me, "hello", "msg-1", false);
        call.videoCall(me, "room-1", null);
        call.acceptVideo(null);
        call.hangup();
        generic.send("chat", me, "cn", Collections.singletonMap("text", "hi"));
        connect.logoutFromMessageServer();
        // After this, any further getter or a second destory throws until init runs again.
        agent.destory();
    }
}
