package server;

import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.net.ServerSetting;
import com.lanlevan.main.ui.ScreenTests;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The replacement server for tests: started once in-process on the loopback port that the setting
 * app.server names (a free port, then set, when it is unset), so that the app's addresses reach it.
 */
public final class RunningServer {
    private static final String INSTANCE = "app.server.instance";
    private static final AtomicInteger mobiles = new AtomicInteger();
    private static ReplacementServer server;

    private RunningServer() {
    }

    public static synchronized ReplacementServer get() throws Exception {
        if (server == null) {
            String setting = System.getProperty(ServerSetting.PROPERTY);
            Object previous = System.getProperties().get(INSTANCE);
            if (previous instanceof HttpServer) {
                // started by this class in another Robolectric sandbox (another class loader)
                ((HttpServer) previous).stop(0);
            }
            server = new ReplacementServer().start(setting == null ? 0 : URI.create(setting).getPort());
            System.getProperties().put(INSTANCE, server.getHttpServer());
            if (setting == null) {
                System.setProperty(ServerSetting.PROPERTY, server.getBaseUrl());
            }
        }
        if (ServerSetting.getServer() == null || URI.create(ServerSetting.getServer()).getPort() != server.getPort()) {
            throw new IllegalStateException("the app read app.server before the test server started: set -Dapp.server");
        }
        return server;
    }

    /** A mobile number no other test used. */
    public static String newMobile() {
        return String.format("139%08d", mobiles.incrementAndGet() % 100000000);
    }

    /** A user seeded on the server and logged in through the app (NetIdentity.login, then table_user). */
    public static NetIdentity.DataUserInfo logIn(String nickname) throws Exception {
        String mobile = newMobile();
        get().state().addUser(mobile, "secret1", nickname);
        Recorder<NetIdentity.DataUserInfo> login = new Recorder<NetIdentity.DataUserInfo>() {
        };
        NetIdentity.login(mobile, "secret1", login);
        NetIdentity.DataUserInfo user = await(login).get(0);
        UserSession.replaceUser(user);
        return user;
    }

    /** Runs the main looper (where the HTTP callbacks arrive) until the listener has its answer. */
    public static <T> List<T> await(final Recorder<T> recorder) throws Exception {
        ScreenTests.await(() -> recorder.done);
        return recorder.data;
    }

    /** Keeps a NetBase answer: the data, or the failure's code and message. */
    public abstract static class Recorder<T> extends NetBase.JsonToDataListener<T> {
        public volatile boolean done;
        public List<T> data;
        public Integer failureCode;
        public String failureMessage;

        @Override
        public void onSuccess(int statusCode, NetBase.NetData<T> netData) {
            data = netData.getData();
            done = true;
        }

        @Override
        public void onFailure(int resultCode, Throwable throwable) {
            failureCode = resultCode;
            failureMessage = throwable.getMessage();
            done = true;
        }
    }
}
