/*
 * Opens a URL passed in the intent in a WebView under a nav bar titled with the passed title, with
 * a progress bar that tracks the page load. Both extras are put in the intent by startActivity and
 * read back in onCreate.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.CompatWebView;
import cc.cloudist.yuchaioa.view.CustomWebViewClient;

/**
 * Shows a web page under the nav bar, titled with the given title. Links open in the same view.
 */
public class WebActivity extends BaseActivity {
    private CompatWebView mWebView;
    private ProgressBar mProgressBar;

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_web);
        setNavbarTitle(getIntent().getStringExtra("title"));
        mProgressBar = ButterKnife.findById(this, R.id.web_progress);
        mWebView = ButterKnife.findById(this, R.id.webview);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar stays visible through a load and hides at 100; for example, 40 shows it
                // at 40 and 100 removes it.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // The URL is loaded only after both clients are set, so the progress of the first load is
        // reported too.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
