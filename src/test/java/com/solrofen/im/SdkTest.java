/*
 * Gives each test the user and connect services plus five recorders, one per listener type, which
 * tests read to check which callbacks fired and with what arguments. login() is the shared way to
 * reach a logged-in state.
 */
package com.solrofen.im;

import org.junit.After;
import org.junit.Before;

/** Inits the proxy as an app does, with a Recorder behind every listener, and destroys it after. */
public abstract class SdkTest {
    static final String OWN = "1001";
    /**
     * getInstance hands back a shared instance, so init before and destory after each test keep
     * one test's state out of the next.
     */
    final UserAgentProxy proxy = UserAgentProxy.getInstance();
    final Recorder users = new Recorder(), connects = new Recorder(), messages = new Recorder(),
            calls = new Recorder(), media = new Recorder();
    UserService user;
    ConnectService connect;

    @Before
    public void setUpProxy() {
        // The 7 given here comes back as the first string argument of systemNotify in
        // UserServiceTest.
        proxy.init(7);
        user = proxy.getUserService();
        connect = proxy.getConnectService();
        user.setUserListener(users.as(UserListener.class));
        connect.setConnectListener(connects.as(ConnectListener.class));
        proxy.getMessageService().setMessageListener(messages.as(MessageListener.class));
        proxy.getCallService().setCallListener(calls.as(CallListener.class));
        proxy.getMediaService().setMediaListener(media.as(MediaListener.class));
    }

    @After
    public void tearDownProxy() {
        proxy.destory();
    }

    boolean login() {
        // The session id and server address passed here are the ones later read back as sessionId
        // and tcpServer in the detail info.
        return connect.loginToMessageServer(OWN, "session-1", "127.0.0.1", "en", "CN");
    }
}
