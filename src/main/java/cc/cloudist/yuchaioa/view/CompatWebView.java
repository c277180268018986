/*
 * WebView with JavaScript enabled that runs script strings on any API level. From KitKat on it
 * uses evaluateJavascript, and before that it loads a javascript: URL. loadJsFromAssets reads a
 * named asset's text and runs it the same way.
 */
package cc.cloudist.yuchaioa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.LogUtils;

public class CompatWebView extends WebView {
    public CompatWebView(Context context) {
        super(context);
        init();
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    public void loadJs(String javascript) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(javascript, null);
            LogUtils.debug("loadJs[KITKAT]:" + javascript);
        } else {
            // The script is wrapped in braces as one block statement, so a() is loaded as
            // javascript:{a()}.
            javascript = String.format("javascript:{%1$s}", javascript);
            LogUtils.debug("loadJs:" + javascript);
            loadUrl(javascript);
        }
    }

    public void loadJsNew(String javascript, ValueCallback<String> valueCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // valueCallback receives the script's result only on this path. The loadUrl path
            // produces no result, so the callback is never called there.
            evaluateJavascript(javascript, valueCallback);
            LogUtils.debug("loadJs[KITKAT]:" + javascript);
        } else {
            javascript = String.format("javascript:{%1$s}", javascript);
            LogUtils.debug("loadJs:" + javascript);
            loadUrl(javascript);
        }
    }

    public void loadJsFromAssets(String name) {
        String javascript = FileUtils.getStringFromAssert(getContext(), name);
        loadJs(javascript);
    }
}
