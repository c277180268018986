/*
 * Shows one announcement in a web view and lists its attachments in a sliding drawer. When the
 * main page finishes loading, MyWebClient injects a formatting script and reveals the page; two
 * seconds later it injects a script that gathers the attachment list. That data comes back through
 * JavaScriptInterface.onFileLoad as JSON and is parsed on the UI thread into FileAdapter. Tapping
 * an attachment requests storage permission and then starts a download, and the permission result
 * is routed back through mReCall.
 */
package cc.cloudist.yuchaioa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Announce;
import cc.cloudist.yuchaioa.model.AnnounceFile;
import cc.cloudist.yuchaioa.utils.DownloadHelper;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PermissionUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.CompatWebView;
import cc.cloudist.yuchaioa.view.CustomWebViewClient;
import cc.cloudist.yuchaioa.view.FooterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class AnnounceDetailActivity extends BaseActivity {

    CompatWebView mWebView;
    FooterView mFootView;

    ListView mListView;
    SlidingDrawer mSlidingDrawer;
    TextView mFileHandle;

    private Announce mAnnounce;
    private FooterView mListFooter;
    private FileAdapter mAdapter;
    /**
     * Pending permission request from the latest attachment tap; onRequestPermissionsResult
     * forwards results to it.
     */
    private PermissionUtils.ReCall mReCall;
    boolean isFileLoaded = false;

    public static void startActivity(Context context, Announce item) {
        Intent intent = new Intent(context, AnnounceDetailActivity.class);
        intent.putExtra("announce", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_announce_detail);
        ButterKnife.inject(this);
        // The intent must carry an Announce under "announce", as startActivity writes it; without
        // it mAnnounce is null and the title line fails.
        mAnnounce = getIntent().getParcelableExtra("announce");
        setNavbarTitle(mAnnounce.title);
        // This footer belongs to the attachment list and is separate from the page's mFootView; it
        // shows loading, empty and error states for the file list.
        mListFooter = new FooterView(this);
        mListView.addFooterView(mListFooter);
        initWebView();
        mAdapter = new FileAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open attachment drawer and leaves the screen only when the drawer
        // is already closed.
        if (mSlidingDrawer.isOpened()) {
            mSlidingDrawer.animateClose();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void initWebView() {
        String url = "http://%1$s/ecp/%2$s/%3$s/0/%4$s?opendocument";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getAnnounceNsf(), mAnnounce.id);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registers JavaScriptInterface under the name "interface", which is how page scripts can
        // reach onFileLoad.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "interface");
        mWebView.setWebViewClient(new MyWebClient());
        // The page stays hidden until onMainPageFinished has injected the formatting script.
        mWebView.setVisibility(View.GONE);
        mWebView.loadUrl(url);
    }

    class MyWebClient extends CustomWebViewClient {
        @Override
        public void onMainPageFinished(WebView view, String url) {
            super.onMainPageFinished(view, url);
            mFootView.showNone();
            LogUtils.debug("finished:url=" + url);
            String js = FileUtils.getStringFromAssert(AnnounceDetailActivity.this, "announce_format.js");
            mWebView.loadJs(js);
            mWebView.setVisibility(View.VISIBLE);
            // fetchFileList is posted two seconds after the page finishes, and it runs on the main
            // thread because this Handler is created there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchFileList();
                }
            }, 2000);
        }
    }

    @SuppressWarnings("unused")
    final class JavaScriptInterface {
        @JavascriptInterface
        public void onFileLoad(final String jsonList) {
            // JavaScript interface calls arrive on a WebView background thread, so every view
            // update is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null payload shows a parse error, and tapping that error reruns
                    // fetchFileList.
                    if (jsonList == null) {
                        mListFooter.showText(R.string.error_parse, new FooterView.CallBack() {
                            @Override
                            public void callBack(View view) {
                                fetchFileList();
                            }
                        });
                    } else {
                        Type type = new TypeToken<ArrayList<AnnounceFile>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // A JSON "[]" gives an empty list and the empty message; the drawer handle
                        // shows the file count in both cases.
                        ArrayList<AnnounceFile> list = gson.fromJson(jsonList, type);
                        isFileLoaded = true;
                        mFileHandle.setText(getString(R.string.file_size, list.size()));
                        if (list.size() == 0) {
                            mListFooter.showText(R.string.empty);
                        } else {
                            // Goes through FileAdapter.addAll, so repeated callbacks do not
                            // duplicate files that are already listed.
                            mAdapter.addAll(list);
                            mListFooter.showNone();
                        }
                    }
                }
            });

        }
    }

    /**
     * Shows progress in the list footer and then injects the asset script. The result arrives
     * later through onFileLoad, not as a return value.
     */
    void fetchFileList() {
        mListFooter.showProgress();
        String js = FileUtils.getStringFromAssert(this, "announce_get.js");
        mWebView.loadJs(js);
    }

    class FileAdapter extends BaseArrayAdapter<AnnounceFile> {

        /**
         * Removes from the incoming collection each file already held, by AnnounceFile equality,
         * before appending. For example, held [A, B] and incoming [B, C] append only C. The
         * incoming collection is changed in place, so it must support remove.
         */
        @Override
        public void addAll(Collection<? extends AnnounceFile> collection) {
            ArrayList<AnnounceFile> list = getObjects();
            for (AnnounceFile item : list) {
                if (collection.contains(item)) {
                    collection.remove(item);
                }
            }
            super.addAll(collection);
        }

        public FileAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final AnnounceFile item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each bind replaces the click listener with one for the current
            // item instead of stacking listeners.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_posts_file, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.size)).setText(item.size);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned handle is stored so onRequestPermissionsResult can hand it the
                    // outcome; onCall holds the download work.
                    mReCall = PermissionUtils.requestWriteExternalStorage(AnnounceDetailActivity.this, new PermissionUtils.CallBack() {
                        @Override
                        public void onCall() {
                            DownloadHelper helper = new DownloadHelper(AnnounceDetailActivity.this);
                            helper.setFileName(item.name)
                                    .setUrl(String.format("http://%2$s/%1$s", item.link, PrefUtils.getHost()))
                                    .setMessage(String.format("确定下载%s(大小%s)？", item.name, item.size))
                                    .download();
                        }
                    });
                }
            });
            return convertView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no pending request, the result falls through to the default handling.
        if (mReCall != null) {
            mReCall.onResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
