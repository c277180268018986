package cc.cloudist.yuchaioa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.cloudist.yuchaioa.network.DevLoginHandler;
import cc.cloudist.yuchaioa.network.LoginHandler;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.OaServer;

/**
 * Test helper: a fresh stand-in server for each test, reached through the JVM proxy setting, a
 * login through the app's own LoginHandler, and waiting on the main looper for Volley's answers.
 */
public final class StandIn {
    public static final String USER = "zhangsan";
    public static final String PASSWORD = "123456";

    private static OaServer sServer;

    private StandIn() {
    }

    public static OaServer start() throws IOException {
        if (sServer != null) {
            sServer.stop();
        }
        sServer = OaServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.port()));
        System.setProperty("http.nonProxyHosts", "");
        RequestManager.getInstance().getCookieManager().getCookieStore().removeAll();
        return sServer;
    }

    /** Starts a fresh server and logs the demo user in, as LoginActivity does on success. */
    public static OaServer startLoggedIn() throws IOException {
        OaServer server = start();
        final int[] result = {-1};
        new DevLoginHandler(new LoginHandler.CallBack() {
            @Override
            public void onLoginFailed(int code) {
                result[0] = code;
            }

            @Override
            public void onLoginSucceed(String cookie) {
                result[0] = 100;
            }
        }).login(USER, PASSWORD);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] >= 0;
            }
        });
        if (result[0] != 100) {
            fail("login failed with code " + result[0]);
        }
        PrefUtils.saveIsLogin(true);
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
