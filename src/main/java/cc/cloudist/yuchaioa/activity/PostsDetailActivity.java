/*
 * Shows one post received through the launching intent: its body as a PDF and its attachments in a
 * list inside a sliding drawer. onCreate starts FileTask, which reads the file database path from
 * the post's page and then requests the attachment list. It also asks for storage permission
 * through PermissionUtils, whose callback runs PdfDownloadTask to read the document key, download
 * the PDF into the cache directory and open it. Both tasks block on Volley RequestFutures off the
 * main thread and signal failure with null, which a footer turns into a tap-to-retry message.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Posts;
import cc.cloudist.yuchaioa.model.WorkFlowFile;
import cc.cloudist.yuchaioa.model.WorkFlowFileList;
import cc.cloudist.yuchaioa.network.GeneralRequest;
import cc.cloudist.yuchaioa.network.HttpResponse;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.DownloadHelper;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PermissionUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.joanzapata.pdfview.PDFView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class PostsDetailActivity extends BaseActivity{
    PDFView mPDFView;
    FooterView mFootView;
    ListView mListView;
    SlidingDrawer mSlidingDrawer;
    TextView mFileHandle;

    private Posts mPosts;
    private FooterView mListFooter;
    private FileAdapter mAdapter;
    /**
     * Each permission request overwrites this, so results reach only the latest request, whether
     * it came from onCreate or an attachment tap.
     */
    private PermissionUtils.ReCall mReCall;

    /**
     * Set by FileTask on its worker thread and read later, when an attachment is tapped, to build
     * its download URL.
     */
    private String mFileDbPath;
    /**
     * True after any list arrives, including an empty one; false after a failed load.
     */
    boolean isFileLoaded = false;

    public static void startActivity(Context context, Posts item) {
        Intent intent = new Intent(context, PostsDetailActivity.class);
        intent.putExtra("posts", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_posts_detail);
        ButterKnife.inject(this);

        // The intent must carry a Posts under this key, as startActivity puts it, because its
        // title is used on the next line.
        mPosts = getIntent().getParcelableExtra("posts");

        setNavbarTitle(mPosts.title);

        mListFooter = new FooterView(this);
        // Added before setAdapter, which older Android versions require for list footers.
        mListView.addFooterView(mListFooter);

        mAdapter = new FileAdapter(this);
        mListView.setAdapter(mAdapter);

        new FileTask().execute(mPosts.id);

        // FileTask needs no storage access and starts at once; the PDF download waits for this
        // permission callback.
        mReCall = PermissionUtils.requestWriteExternalStorage(this, new PermissionUtils.CallBack() {
            @Override
            public void onCall() {
                new PdfDownloadTask().execute(mPosts.id);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant result to the latest ReCall so its pending callback can run; the
        // superclass handles it only when there is none.
        if (mReCall != null) {
            mReCall.onResult(requestCode, permissions, grantResults);
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open drawer; only a press while it is closed leaves the
        // screen.
        if (mSlidingDrawer.isOpened()) {
            mSlidingDrawer.animateClose();
        } else
            super.onBackPressed();
    }

    class FileAdapter extends BaseArrayAdapter<WorkFlowFile> {
        public FileAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final WorkFlowFile item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            // Rows are recycled without a holder, so both text views are looked up on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_posts_file, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(item.txFileName);
            ((TextView) convertView.findViewById(R.id.size)).setText(item.txFileSize);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String url = String.format("http://%4$s/%1$s/0/%2$s/$FILE/%3$s",
                            mFileDbPath, item.txUnid, URLEncoder.encode(item.txFileName), PrefUtils.getHost());

                    // Replaces mReCall so the permission result reaches this file's download
                    // rather than an earlier request.
                    mReCall = PermissionUtils.requestWriteExternalStorage(PostsDetailActivity.this, new PermissionUtils.CallBack() {
                        @Override
                        public void onCall() {
                            DownloadHelper downloadHelper = new DownloadHelper(PostsDetailActivity.this);
                            // DownloadHelper gets the file's name, its URL and a message that
                            // includes the name and size.
                            downloadHelper.setFileName(item.txFileName)
                                    .setUrl(url)
                                    .setMessage(String.format("确定下载%s(大小%s)？", item.txFileName, item.txFileSize))
                                    .download();
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Runs two requests in sequence, both with the post id in params[0]; the second needs the path
     * found by the first.
     */
    class FileTask extends AsyncTask<String, String, WorkFlowFileList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListFooter.showProgress();
        }

        @Override
        protected void onPostExecute(WorkFlowFileList fileList) {
            super.onPostExecute(fileList);

            // Null means either request failed; tapping the footer starts a fresh FileTask with
            // the same post id.
            if (fileList == null) {
                mListFooter.showText(R.string.error_parse, new FooterView.CallBack() {
                    @Override
                    public void callBack(View view) {
                        new FileTask().execute(mPosts.id);
                    }
                });
                isFileLoaded = false;
            } else {
                // The drawer handle shows the attachment count, also when it is zero.
                mFileHandle.setText(getString(R.string.file_size, fileList.count));

                if (fileList.count == 0) {
                    mListFooter.showText(R.string.empty);
                } else {
                    mAdapter.addAll(fileList.fileList);
                    mListFooter.showNone();
                }
                isFileLoaded = true;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mListFooter.showNone();
        }

        @Override
        protected WorkFlowFileList doInBackground(String... params) {
            final String postsId = params[0];

            // The post id is prefixed with ^ and URL-encoded, so id 42 becomes %5E42 in the path.
            String docUrl = String.format("http://%1$s/ecp/%2$s/%3$s/s_vws_all/%4$s?opendocument",
                    PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getPostNsf(), URLEncoder.encode("^" + postsId));
            RequestFuture<HttpResponse> future = RequestFuture.newFuture();
            GeneralRequest stringRequest = new GeneralRequest(Request.Method.GET, docUrl, future, future);

            // addRequest queues the request, and future.get blocks this worker thread until Volley
            // answers. Volley delivers answers on the main thread, so this wait must not run
            // there.
            addRequest(stringRequest);
            try {
                String result = future.get().body;
                // Kept in the field because the attachment click handler needs the same path
                // later; any exception in the request or the parse returns null.
                mFileDbPath = Utils.getJSVar(result, "Stk_FileDbPath");
                LogUtils.debug("------------files Stk_FileDbPath=" + mFileDbPath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            RequestFuture<WorkFlowFileList> fileListFuture = RequestFuture.newFuture();
            // Uses the path just read to request the attachment list through the request manager.
            XRequest<WorkFlowFileList> fileRequest = getRequestManager().fetchPostsFileList(mFileDbPath, postsId, fileListFuture, fileListFuture);
            addRequest(fileRequest);

            WorkFlowFileList fileList;
            try {
                fileList = fileListFuture.get();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed second request also yields null, so onPostExecute shows the retry
                // footer.
                fileList = null;
            }
            return fileList;
        }
    }

    /**
     * Reads the post's document key, then downloads the PDF over a plain URLConnection into the
     * cache directory; returns the saved path, or null on any failure.
     */
    class PdfDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFootView.showProgress();
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            // A null or empty path means the download failed; tapping the footer starts a new
            // PdfDownloadTask.
            if (TextUtils.isEmpty(fileName)) {
                mFootView.showText(R.string.error_parse, new FooterView.CallBack() {
                    @Override
                    public void callBack(View view) {
                        new PdfDownloadTask().execute(mPosts.id);
                    }
                });
            } else {
                // Opens the saved file with the minimap shown and swiping between pages enabled.
                mPDFView.fromFile(new File(fileName))
                        .showMinimap(true)
                        .enableSwipe(true)
                        .load();
                mFootView.showNone();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mFootView.showNone();
        }

        @Override
        protected String doInBackground(String... params) {
            // Without external storage, returns null before any request is made. The toast goes
            // through the main thread, as this one has no looper.
            if (!FileUtils.isExternalStorageAvailable()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.show(PostsDetailActivity.this, R.string.external_storage_unavailable);
                    }
                });
                return null;
            }
            final String postsId = params[0];
            int count;
            try {

                // Saved as the post id plus .pdf in the cache directory, e.g. id 42 gives
                // <cache>/42.pdf; a repeat download overwrites that same file.
                String fileName = String.format("%1$s/%2$s.pdf", FileUtils.getCacheDir(PostsDetailActivity.this).getAbsolutePath(), postsId);
                LogUtils.debug(fileName);


                String docUrl = String.format("http://%1$s/ecp/%2$s/%3$s/vws_WordDoc/%4$s",
                        PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getPostNsf(), URLEncoder.encode("^" + postsId));
                RequestFuture<HttpResponse> future = RequestFuture.newFuture();
                GeneralRequest stringRequest = new GeneralRequest(Request.Method.GET, docUrl, future, future);

                addRequest(stringRequest);
                String dockey;
                try {
                    String result = future.get().body;
                    dockey = Utils.getJSVar(result, "S_DocKey");
                    LogUtils.debug("------------dockey=" + dockey);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                String url = String.format("http://%1$s/ecp/%2$s/%3$s/0/%4$s/$FILE/pdf.pdf",
                        PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getPostNsf(), dockey);

                URL downloadUrl = new URL(url);

                // This connection supplies only the content length; the bytes are read over a
                // second connection that openStream opens.
                URLConnection conection = downloadUrl.openConnection();
                conection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                OutputStream output = new FileOutputStream(fileName);

                byte data[] = new byte[1024];
                long total = 0;

                // Reads up to 1024 bytes per pass until -1 marks the end. total is a long, so
                // total * 100 cannot overflow before the int cast; e.g. 512 of 2048 bytes reports
                // 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return fileName;
            } catch (Exception e) {
                // Any exception, in connecting, reading or writing, is logged and reported as
                // null.
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }
    }
}
