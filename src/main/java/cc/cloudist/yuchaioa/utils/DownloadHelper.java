/*
 * A confirm-then-download helper: the chained setters fill the fields, and download() or
 * downloadForWorkFlow() shows a dialog whose OK button calls start(). start() either reopens a
 * finished earlier download (cache on) or enqueues a DownloadManager request carrying the session
 * cookie. For workflows it also registers a one-shot completion receiver that passes the id to
 * open(). open() starts a viewer, taking the MIME type from the file name first and from
 * DownloadManager's record second. The fields are read only when OK is tapped, so set them before
 * calling download().
 */
package cc.cloudist.yuchaioa.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cc.cloudist.yuchaioa.R;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks with the message, then has the system DownloadManager fetch the URL into the public
 * Downloads folder as fileName, sending the session cookie along (the cookie store is the one
 * RequestManager installed as the default CookieHandler). Call it on the main thread.
 */
public class DownloadHelper {
    /**
     * Builds the confirm dialog, so it must be a context that can show one; the viewer and the
     * completion receiver use its application context instead.
     */
    private Context mContext;
    private String mMessage;
    private String mFileName;
    private String mUrl;
    /**
     * False by default, so without setCacheEnable(true) every confirm starts a new download.
     */
    private boolean mCacheEnable;
    /**
     * Only decides whether the request gets a MIME type; open() takes the type from the file name
     * either way.
     */
    private boolean mIsYunPanFile;

    public DownloadHelper(Context context) {
        mContext = context;
    }

    public DownloadHelper setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DownloadHelper setFileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    public DownloadHelper setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * With the cache on, a finished earlier download of the same URL is opened instead of being
     * fetched again.
     */
    public DownloadHelper setCacheEnable(boolean cacheEnable) {
        mCacheEnable = cacheEnable;
        return this;
    }

    /**
     * The cloud-drive agent answers with a generic content type, so the file's type is taken from
     * its name.
     */
    public void setIsYunPanFile(boolean isYunPanFile) {
        // Unlike the other setters this returns nothing, so it has to be called outside the chain.
        mIsYunPanFile = isYunPanFile;
    }

    public void download() {
        confirm(false);
    }

    /**
     * As download(), then opens the file in a viewer once it has arrived.
     */
    public void downloadForWorkFlow() {
        confirm(true);
    }

    private void confirm(final boolean openWhenDone) {
        new AlertDialog.Builder(mContext)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts only on OK; Cancel has a null listener and just
                        // dismisses the dialog.
                        start(openWhenDone);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void start(boolean openWhenDone) {
        final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // A cache hit opens the existing file at once and enqueues nothing, even for a plain
        // download() that would not otherwise open the file.
        if (mCacheEnable) {
            long cachedId = findDownloaded(manager);
            if (cachedId != -1) {
                open(manager, cachedId);
                return;
            }
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        // The DownloadManager sends its own requests, so the session cookie has to be copied into
        // a header by hand; with no cookie the request goes out without one.
        String cookie = getCookie(mUrl);
        if (!TextUtils.isEmpty(cookie)) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(mFileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
        // getMimeType() is null for an unknown extension; the server's type then stays on the
        // download.
        if (mIsYunPanFile && getMimeType() != null) {
            request.setMimeType(getMimeType());
        }
        // The returned id is what the completion broadcast carries, and it is the only way to
        // match this download.
        final long id = manager.enqueue(request);
        LogUtils.debug("download " + id + ":" + mUrl);

        if (openWhenDone) {
            // Registered on the application context, so the receiver is not tied to the screen
            // that started the download.
            final Context appContext = mContext.getApplicationContext();
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ACTION_DOWNLOAD_COMPLETE fires for every download in the system, so other
                    // ids are ignored here.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                        return;
                    }
                    // Unregistering first makes the receiver handle this one download only.
                    appContext.unregisterReceiver(this);
                    // A download that did not succeed gives no URI here, so open() shows the
                    // failure toast instead of a viewer.
                    open(manager, id);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * The id of a successful download of this URL whose file is still there, or -1.
     */
    private long findDownloaded(DownloadManager manager) {
        // Only successful downloads are listed; the first row whose source URL equals mUrl exactly
        // and whose file still exists wins.
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
        if (cursor == null) {
            return -1;
        }
        try {
            while (cursor.moveToNext()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // A row can outlive its file if the user deleted it, so the path is checked on
                // disk before the row is reused.
                if (TextUtils.equals(uri, mUrl) && localUri != null
                        && new File(Uri.parse(localUri).getPath()).exists()) {
                    return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                }
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    private void open(DownloadManager manager, long id) {
        Context context = mContext.getApplicationContext();
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) {
            Toaster.show(context, R.string.error_download_failed);
            return;
        }
        String type = getMimeType();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The name's type comes first, e.g. "report.pdf" gives "application/pdf"; with no known
        // extension, the type DownloadManager recorded is used.
        intent.setDataAndType(uri, type != null ? type : manager.getMimeTypeForDownloadedFile(id));
        // NEW_TASK is needed because the activity is started from the application context; the
        // read grant lets the viewer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toaster.show(context, R.string.error_no_viewer);
        }
    }

    private String getMimeType() {
        // Encoding first keeps spaces and non-ASCII characters in the name from hiding the
        // extension, e.g. "年度 报告.PDF" still yields "PDF", lowercased to "pdf" for the lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(mFileName));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * The Cookie header the session's cookie store holds for the URL's host and path.
     */
    private static String getCookie(String url) {
        try {
            Uri uri = Uri.parse(url);
            // The URI keeps only scheme, authority and path, so query and fragment play no part in
            // choosing cookies; the empty map stands for the request headers.
            Map<String, List<String>> headers = CookieHandler.getDefault().get(
                    new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null),
                    new HashMap<String, List<String>>());
            List<String> cookies = headers.get("Cookie");
            // The cookies come back as separate "name=value" strings and are joined into one
            // header, e.g. ["a=1", "b=2"] gives "a=1; b=2".
            return cookies == null ? null : TextUtils.join("; ", cookies);
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
            // On failure the request is still sent, just without a cookie.
            return null;
        }
    }
}
