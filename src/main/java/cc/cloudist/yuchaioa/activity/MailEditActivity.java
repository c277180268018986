/*
 * Activity that composes a mail and either sends it or saves it as a draft. Without a URL extra it
 * shows the empty form at once. With one, a hidden WebView loads the URL and runs an asset script
 * once the page finishes; the script calls back through `JavaScriptInterface.onMailLoad` with JSON
 * that fills the form, body, attachment list and recipient lists. Recipients are picked in
 * `RecvSelectActivity` and returned to `onActivityResult`, keyed by request code, then shown by
 * `updateReceiverView`. `sendMail` and `saveDraft` build the same request, differ only in a
 * boolean flag and a default subject, and close the activity on success.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.GeneralRequest;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MailEditActivity extends BaseActivity {

    /**
     * Kept in a field so the choice listener built in `selectImportant` can dismiss the dialog it
     * belongs to.
     */
    AlertDialog levelDialog = null;
    /**
     * Indexed by `mSelectIndex`. The request sends index + 1, so the first entry goes out as "1"
     * and the second as "2". The default index 1 therefore sends "2".
     */
    final CharSequence[] items = {"重要", "一般"};
    int mSelectIndex = 1;
    WebView mDummyWebview;
    View mEditContainer;
    ProgressBar mProgressBar;
    TextView mReceiverText;
    TextView mCopyText;
    TextView mBcopyText;
    TextView mSubject;
    TextView mBody;
    TextView mTextImportant;
    CheckBox mNeedReturn;
    WebView mTransmitBodyWebView;
    ListView mFileListView;

    /**
     * Read from the intent extra, so it is null for a blank new mail. It is passed as is to
     * `sendMail` on the request manager.
     */
    private String mTransmitUrl;
    /**
     * HTML kept outside the editable body and appended to the typed text on both send and save.
     */
    private String mTransmitBody;
    /**
     * Taken from the loaded mail's JSON and handed to the attachment adapter.
     */
    private String mUid;

    /**
     * The three recipient lists are cleared and refilled in place rather than replaced. They are
     * passed to the picker and to every request.
     */
    ArrayList<Receiver> mReceivers = new ArrayList<>();
    ArrayList<Receiver> mCopys = new ArrayList<>();
    ArrayList<Receiver> mBcopys = new ArrayList<>();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MailEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * The key "transmit_url" must match the one read in `onCreate`.
     */
    public static void startActivity(Context context, String transmitUrl) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("transmit_url", transmitUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewLayoutResource(R.layout.activity_mail_edit);
        // Must follow `setContentViewLayoutResource` so the ids resolve. The bound fields are used
        // on the very next lines.
        ButterKnife.inject(this);
        // Shows the label at index 1 to match the default `mSelectIndex`.
        mTextImportant.setText(items[1]);
        mTransmitUrl = getIntent().getStringExtra("transmit_url");
        // The form stays hidden and the progress bar visible until `onMailLoad` reveals the form.
        if (!TextUtils.isEmpty(mTransmitUrl)) {
            LogUtils.debug(mTransmitUrl);
            mEditContainer.setVisibility(View.GONE);
            loadTransmitMail();
        } else {
            mEditContainer.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_mail_edit);
        mNavBarBackImg.setVisibility(View.GONE);
        mNavBarBackText.setText(R.string.cancel);

        ImageView item = new ImageView(this);
        item.setBackgroundResource(R.mipmap.ic_send_mail);
        addNavbarMenuItem(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });
    }

    /**
     * The request codes 2000, 21 and 22 must match the cases in `onActivityResult`. Each picker
     * receives the list it will replace.
     */
    void addRecvClicked() {
        RecvSelectActivity.startActivityForResult(this,
                2000, mReceivers);

    }

    void addCopy() {
        RecvSelectActivity.startActivityForResult(this,
                21, mCopys);
    }

    void addBcopy() {
        RecvSelectActivity.startActivityForResult(this,
                22, mBcopys);
    }

    void selectImportant() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog opens with the current choice checked. Tapping an item updates the label and
        // the index, then closes the dialog through `levelDialog`.
        builder.setSingleChoiceItems(items, mSelectIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                mTextImportant.setText(items[item]);
                mSelectIndex = item;
                levelDialog.dismiss();
            }
        });

        levelDialog = builder.create();
        levelDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Confirming leaves through `super.onBackPressed`. The neutral button starts `saveDraft`,
        // which finishes the activity only after the server reports success. The negative button
        // just closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定退出编辑，放弃保存?")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                MailEditActivity.super.onBackPressed();
                            }
                        })
                .setNegativeButton("取消", null)
                .setNeutralButton("保存草稿",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                saveDraft();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves all lists unchanged. The returned list replaces whichever list
        // the request code names, and all three labels are then refreshed.
        if (resultCode == RESULT_OK) {
            ArrayList<Receiver> receivers = data.getParcelableArrayListExtra("receivers");
            switch (requestCode) {
                case 2000:
                    mReceivers.clear();
                    mReceivers.addAll(receivers);
                    break;
                case 21:
                    mCopys.clear();
                    mCopys.addAll(receivers);
                    break;
                case 22:
                    mBcopys.clear();
                    mBcopys.addAll(receivers);
                    break;
            }
            updateReceiverView();
        }
    }

    private void updateReceiverView() {
        mReceiverText.setText(Utils.getMailUserName(mReceivers));
        mCopyText.setText(Utils.getMailUserName(mCopys));
        mBcopyText.setText(Utils.getMailUserName(mBcopys));
    }

    /**
     * Typed text and the kept HTML are joined. For example, "Hi" plus "<hr>old" gives "Hi<hr>old".
     * The progress dialog is dismissed in both callbacks.
     */
    private void sendMail() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在发送邮件...");
        String text = mBody.getText().toString();
        if (!TextUtils.isEmpty(mTransmitBody)) {
            text += mTransmitBody;
        }

        GeneralRequest request = getRequestManager().sendMail(mTransmitUrl,
                true,
                mReceivers,
                mCopys,
                mBcopys,
                mSubject.getText().toString(),
                text,
                String.valueOf(mSelectIndex + 1),
                mNeedReturn.isChecked(),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        progressDialog.dismiss();
                        // A success dialog must be confirmed before the activity finishes. A
                        // `false` result only shows a toast and keeps the form open.
                        if (response) {
                            new AlertDialog.Builder(MailEditActivity.this).setMessage("邮件发送成功！")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                        } else {
                            Toaster.show(YuchaiApp.getApp(), "发送失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error);
                        Toaster.show(YuchaiApp.getApp(), errorMsg);
                        progressDialog.dismiss();
                    }
                });

        // Tagging with the activity lets the queue match this request by that tag.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Mirrors `sendMail` but substitutes "无主题" for a blank subject before sending.
     */
    private void saveDraft() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在保存草稿...");
        String text = mBody.getText().toString();
        String subject = mSubject.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            subject = "无主题";
        }
        if (!TextUtils.isEmpty(mTransmitBody)) {
            text += mTransmitBody;
        }

        GeneralRequest request = getRequestManager().sendMail(mTransmitUrl,
                false,
                mReceivers,
                mCopys,
                mBcopys,
                subject,
                text,
                String.valueOf(mSelectIndex + 1),
                mNeedReturn.isChecked(),
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        progressDialog.dismiss();
                        if (response) {
                            new AlertDialog.Builder(MailEditActivity.this).setMessage("草稿保存成功！")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                        } else {
                            Toaster.show(YuchaiApp.getApp(), "草稿保存失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error);
                        Toaster.show(YuchaiApp.getApp(), errorMsg);
                        progressDialog.dismiss();
                    }
                });

        request.setTag(this);
        addRequest(request);
    }

    final class JavaScriptInterface {
        @JavascriptInterface
        public void onMailLoad(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result only shows the parse error toast.
                    if (json == null) {
                        Toaster.show(YuchaiApp.getApp(), R.string.error_parse);
                    } else {
                        try {
                            JSONObject object = new JSONObject(json);
                            mUid = object.getString("uid");
                            mSubject.setText(object.getString("subject"));
                            String body = object.getString("body");

                            // A URL ending in "editdocument" splits the body at the first "<hr".
                            // The part before becomes editable text and the rest is kept as HTML;
                            // for example, "a<hr>b" gives "a" to edit and "<hr>b" kept. Any other
                            // URL keeps the whole body and leaves the editor empty.
                            if (mTransmitUrl.endsWith("editdocument")) {
                                int hrPos = body.indexOf("<hr");
                                if (hrPos != -1) {
                                    String mainBody = body.substring(0, hrPos);
                                    mBody.setText(Html.fromHtml(mainBody));
                                    mTransmitBody = body.substring(hrPos);
                                } else {
                                    mBody.setText(Html.fromHtml(body));
                                }
                            } else {
                                mTransmitBody = body;
                            }

                            // The kept HTML is only displayed in a WebView, never edited.
                            if (!TextUtils.isEmpty(mTransmitBody)) {
                                mTransmitBodyWebView.loadData(mTransmitBody, "text/html; charset=UTF-8", null);
                            }

                            parseReceiver(object.getString("sendTo"),
                                    object.getString("sendToShow"),
                                    mReceivers);

                            parseReceiver(object.getString("copyTo"),
                                    object.getString("copyToShow"),
                                    mCopys);
                            parseReceiver(object.getString("bcopyTo"),
                                    object.getString("bcopyToShow"),
                                    mBcopys);

                            // Only 1 and 2 map to indexes 0 and 1. Any other value keeps the
                            // current choice.
                            int importance = object.getInt("importance");
                            if (importance == 1 || importance == 2) {
                                mSelectIndex = importance - 1;
                                mTextImportant.setText(items[mSelectIndex]);
                            }

                            mNeedReturn.setChecked(object.getBoolean("needReturn"));

                            // "files" holds a JSON array as a string and is parsed by Gson. The
                            // attachment list is shown only when it is non-empty.
                            String filesStr = object.getString("files");
                            Type type = new TypeToken<ArrayList<Mail.Data.File>>() {
                            }.getType();
                            ArrayList<Mail.Data.File> files = new Gson().fromJson(filesStr, type);
                            if (files.size() > 0) {
                                mFileListView.setVisibility(View.VISIBLE);
                                mFileListView.setAdapter(new MailDetailActivity.FileAdapter(MailEditActivity.this, mUid, files));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toaster.show(YuchaiApp.getApp(), "解析异常");
                        }

                        // Runs after both success and parse failure, so the form always becomes
                        // visible for non-null JSON.
                        updateReceiverView();
                        mProgressBar.setVisibility(View.GONE);
                        mEditContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Splits ids and names on "; " and pairs them by position up to the shorter
                // length, skipping pairs where either side is empty. For example, ids "a; b" with
                // names "A" yield one receiver, "a"/"A".
                void parseReceiver(String ids, String names, ArrayList<Receiver> receivers) {
                    receivers.clear();
                    String[] sendTo = ids.split("; ");
                    String[] sendToShow = names.split("; ");
                    int len = Math.min(sendTo.length, sendToShow.length);
                    for (int i = 0; i < len; ++i) {
                        if (!TextUtils.isEmpty(sendTo[i]) && !TextUtils.isEmpty(sendToShow[i])) {
                            Receiver receiver = new Receiver();
                            receiver.txName = sendToShow[i];
                            receiver.txDominoMail = sendTo[i];
                            receivers.add(receiver);
                        }
                    }
                }
            });
        }
    }

    /**
     * Enables JavaScript and registers the bridge before loading. Once the page finishes, the
     * asset script's text is passed to `loadUrl` to run against that page, and the bridge then
     * receives its result.
     */
    private void loadTransmitMail() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDummyWebview.getSettings().setJavaScriptEnabled(true);
        mDummyWebview.addJavascriptInterface(new JavaScriptInterface(),
                "interface");
        mDummyWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String js = FileUtils.getStringFromAssert(MailEditActivity.this, "transmit_mail_get.js");
                mDummyWebview.loadUrl(js);
            }
        });
        // The WebView only fetches the page and runs the script. Its content is never shown.
        mDummyWebview.setVisibility(View.GONE);
        mDummyWebview.loadUrl(mTransmitUrl);
    }
}
