package cc.cloudist.yuchaioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.network.DevLoginHandler;
import cc.cloudist.yuchaioa.network.LoginHandler;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.OaServer;

/**
 * Test helper: a fresh stand-in server for each test, reached through the JVM proxy setting, a
 * login through the app's own LoginHandler, waiting on the main looper for Volley's answers, and the
 * steps and look-ups that several screens' tests share.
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
        waitUntil(() -> result[0] >= 0);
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

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row (the footer) and lets it rest, as a finger would. */
    public static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 0, count, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list's footer row: its progress at 0, its text at 1. */
    public static ViewGroup footer(ListView list) {
        return (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The list's rows, the footer not counted. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All the text the view shows, in order. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The activity's fragment of that type, or one of its fragments' children. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The URL of the latest download handed to the DownloadManager. */
    public static String lastDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1)).getUri().toString();
    }

    /** A GET (form null) or a form POST through the proxy with the app's cookies, as a WebView or a download sends it. */
    public static HttpURLConnection open(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** The answer's body, an error answer's too. */
    public static String body(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body of a GET that must be answered with 200. */
    public static String get(String url) throws IOException {
        HttpURLConnection c = open(url, null);
        assertEquals(url, 200, c.getResponseCode());
        return body(c);
    }
}
