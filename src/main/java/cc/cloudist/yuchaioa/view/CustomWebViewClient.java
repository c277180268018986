/*
 * Keeps every link in the same WebView and calls onMainPageFinished when a page finishes, but not
 * for pages passed through on a redirect. The callbacks share three fields: loadingFinished marks
 * an idle view, while redirect and redirectUrl mark a URL requested while another was still
 * loading.
 */
package cc.cloudist.yuchaioa.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.cloudist.yuchaioa.utils.LogUtils;

public class CustomWebViewClient extends WebViewClient {
    private boolean loadingFinished = true;
    private boolean redirect = false;
    private String redirectUrl;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        LogUtils.debug("shouldOverride:" + urlNewString);
        if (!loadingFinished) {
            redirect = true;
            redirectUrl = urlNewString;
        }
        loadingFinished = false;
        view.loadUrl(urlNewString);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap facIcon) {
        LogUtils.debug("onPageStart:" + url);
        loadingFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.debug("onPageFinished:" + url);
        if (!redirect) {
            loadingFinished = true;
        }

        // && binds tighter than ||. For example, if A redirects to B, finishing A clears redirect
        // without firing, and then finishing B fires.
        if (loadingFinished && !redirect || TextUtils.equals(url, redirectUrl)) {
            onMainPageFinished(view, url);
        } else {
            redirect = false;
        }
    }

    public void onMainPageFinished(WebView view, String url) {
        LogUtils.debug("onMainPageFinished:" + url);
        loadingFinished = true;
        redirect = false;
        redirectUrl = null;
    }
}
