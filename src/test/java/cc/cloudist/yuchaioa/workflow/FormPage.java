package cc.cloudist.yuchaioa.workflow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cc.cloudist.yuchaioa.StandIn;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's workflow form page as the detail WebView would run it (a WebView runs no script under
 * Robolectric): fetches the page the app loaded, then calls the app's bridge with what the page and
 * the injected workflowCopy.js send, and posts the page's form actions.
 */
final class FormPage {
    private final WebView mWebView;
    private final Object mBridge;
    final String html;
    final String base;

    /** The page has loaded: workflowCopy.js reports the page's data, the page asks for its attachments. */
    FormPage(WebView webView) throws Exception {
        mWebView = webView;
        mBridge = shadowOf(webView).getJavascriptInterface("bridge");
        String url = shadowOf(webView).getLastLoadedUrl();
        base = url.substring(0, url.indexOf('/', 7));
        html = StandIn.get(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        call("onOpera", var("S_Opera"));
        call("onSubmitOpera", var("S_SubmitOpera"));
        call("onRemind", JsonParser.parseString(var("S_Remind")).getAsString(), Boolean.valueOf(var("S_RemindEditable")));
        if (Boolean.parseBoolean(var("S_Interrupted"))) {
            call("onInterrupted");
        }
        listFiles();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    String var(String name) {
        Matcher m = Pattern.compile("var " + name + " = (.*);\n").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no " + name);
        }
        return m.group(1);
    }

    /** The page's request for its attachment list, which the WebView's client sees. */
    void listFiles() {
        shadowOf(mWebView).getWebViewClient().shouldInterceptRequest(mWebView, base + JsonParser.parseString(var("S_FileUrl")).getAsString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tip box's OK: posts the form fields (name, value, ...) to the action agent and reports the answer. */
    String ajax(String action, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        String url = JsonParser.parseString(var("S_ActionUrl")).getAsString() + "&action=" + action;
        HttpURLConnection c = StandIn.open(base + url, form.toString());
        String answer = StandIn.body(c);
        JsonObject response = new JsonObject();
        response.addProperty("status", c.getResponseCode());
        response.addProperty("response", answer);
        response.addProperty("url", url);
        response.addProperty("data", form.toString());
        call("onAjaxResponse", response.toString());
        if (c.getResponseCode() != 200) {
            call("showTipBox", answer.replaceAll("<[^>]*>", ""));
        }
        return answer;
    }

    /** Calls a bridge method, as the page's script does, then lets the main looper run. */
    void call(String method, Object... args) throws Exception {
        for (Method m : mBridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(mBridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastScript() {
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }
}
