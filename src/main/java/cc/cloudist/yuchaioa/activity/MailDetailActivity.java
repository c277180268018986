/*
 * Shows one mail. It takes the mail and its folder number from the launching intent, fetches the
 * full body from the server, and fills in the header, HTML body, attachment list and optional
 * link. The folder number decides which bottom-bar actions appear, and whether delete removes the
 * mail for good or moves it to the trash. Forward opens a popup; delete, recover, mark and
 * cancel-mark each send one Volley request for this mail's uid behind a progress dialog, and an
 * auth error sends the user to login. Attachment rows ask for storage permission before
 * downloading, and the permission result comes back through mReCall.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.KeyValueEntry;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.MailUrl;
import cc.cloudist.yuchaioa.utils.DownloadHelper;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.PermissionUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.AutoHeightListView;
import cc.cloudist.yuchaioa.view.BottomPopupMenu;
import cc.cloudist.yuchaioa.view.FooterView;
import cc.cloudist.yuchaioa.view.TransmitPopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MailDetailActivity extends BaseActivity {

    /**
     * Set by the view injector. mContainer stays hidden until the detail fetch succeeds.
     */
    View mContainer;
    TextView mTitle;
    TextView mFromTo;
    WebView mContent;
    View mHasFile;
    AutoHeightListView mFileList;
    TextView mDetailFrom;
    TextView mDetailTo;
    TextView mDetailCopy;
    TextView mDetailTime;
    TextView mLink;
    FooterView mFooterView;
    View mLinkContainer;
    /**
     * The mail passed in the intent. Its jsonData is replaced with the fetched one, and the other
     * fields stay as the caller sent them.
     */
    private Mail mMail;
    /**
     * Folder number. It indexes the R.array.mail_type titles, 4 means trash, and 3 adds
     * cancel-mark. A successful cancel-mark resets it to 0.
     */
    private int mFromType;
    /**
     * Created only when a mail is present, so it is null if onCreate finished early.
     */
    TransmitPopupWindow mPopupWindow;
    /**
     * Handler from the last attachment tap's permission request. While it is set,
     * onRequestPermissionsResult forwards results to it.
     */
    public PermissionUtils.ReCall mReCall;

    /**
     * Puts the mail in the intent as a Parcelable extra. from_type must be a valid index into
     * R.array.mail_type, because initNavBar picks the back text with it.
     */
    public static void startActivity(Context context, int from_type, Mail mail) {
        Intent intent = new Intent(context, MailDetailActivity.class);
        intent.putExtra("mail", mail);
        intent.putExtra("from_type", from_type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mFromType already holds its value whenever initNavBar
        // runs. A missing from_type defaults to 0.
        mFromType = getIntent().getIntExtra("from_type", 0);
        mMail = getIntent().getParcelableExtra("mail");
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_mail_detail);
        ButterKnife.inject(this);
        // Depends only on mFromType, so it runs even when the mail is missing.
        updateBottomView();
        // Without a mail there is nothing to fetch, so the screen shows a toast and closes.
        if (mMail == null) {
            Toaster.show(this, "mail对象找不到");
            finish();
            return;
        }
        mPopupWindow = new TransmitPopupWindow(this, findViewById(R.id.content_container), mMail);
        // The content stays hidden behind a progress footer until fetchMailDetail succeeds.
        mContainer.setVisibility(View.GONE);
        mFooterView.showProgress();
        fetchMailDetail();
    }

    /**
     * Sets the bottom buttons for the folder. 3 shows forward, delete and cancel-mark; 4 shows
     * delete and recover; any other value shows forward, delete and mark. Delete is visible in all
     * three cases.
     */
    private void updateBottomView() {
        if (mFromType == 3) {
            ButterKnife.findById(this, R.id.btm_transmit).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.VISIBLE);
        } else if (mFromType == 4) { // from_type 4表示废纸篓
            ButterKnife.findById(this, R.id.btm_transmit).setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.GONE);
        } else {
            ButterKnife.findById(this, R.id.btm_transmit).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.VISIBLE);
            ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        String[] titles = getResources().getStringArray(R.array.mail_type);
        // mFromType must lie within the bounds of this array.
        mNavBarBackText.setText(titles[mFromType]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the full mail by uid. On success it copies only jsonData into mMail and redraws. An
     * auth error goes to login. Any other error shows its message in the footer, and tapping it
     * brings the progress back and repeats this call.
     */
    private void fetchMailDetail() {
        Request request = getRequestManager().fetchMailDetail(mMail.uid, new Response.Listener<Mail>() {
            @Override
            public void onResponse(Mail mail) {
                mFooterView.showNone();
                mMail.jsonData = mail.jsonData;
                updateView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(MailDetailActivity.this);
                } else {
                    mFooterView.showText(ErrorHandler.getErrorMsg(MailDetailActivity.this, error), new FooterView.CallBack() {
                        @Override
                        public void callBack(View view) {
                            mFooterView.showProgress();
                            fetchMailDetail();
                        }
                    });
                }
            }
        });
        // Volley can cancel queued requests by this tag.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Fills the views from mMail after jsonData is loaded. The container is revealed last, so
     * partly filled views are never shown.
     */
    private void updateView() {
        mTitle.setText(mMail.title);
        // For example, from A to B gives "A 发至 B".
        mFromTo.setText(String.format("%s 发至 %s", mMail.jsonData.from, mMail.jsonData.to));
        String content;
        // An empty or null body shows the placeholder text instead of a blank page.
        if (TextUtils.isEmpty(mMail.jsonData.content)) {
            content = "(无正文)";
        } else {
            content = mMail.jsonData.content;
        }
        // Loaded with a base URL, not as a data URL, so a '#' or '%' in the HTML is kept as it is.
        mContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        // hasFile comes from the mail as passed in. If it is set but attachList is null, the
        // attachment section shows with no rows.
        if (mMail.hasFile) {
            mHasFile.setVisibility(View.VISIBLE);
            if (mMail.jsonData.attachList != null) {
                mFileList.setAdapter(new FileAdapter(this, mMail.uid, mMail.jsonData.attachList));
            }
        } else {
            mHasFile.setVisibility(View.GONE);
        }
        // When link is empty, this code leaves the link container's visibility as the layout set
        // it.
        if(!TextUtils.isEmpty(mMail.jsonData.link)) {
            mLinkContainer.setVisibility(View.VISIBLE);
            Spannable span = Spannable.Factory.getInstance().newSpannable(mMail.jsonData.linkTitle);
            // The span runs from 0 to the title's length, so tapping any part of the title opens
            // the link in WebActivity.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebActivity.startActivity(MailDetailActivity.this, mMail.jsonData.linkTitle, mMail.jsonData.link);
                }
            }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mLink.setText(span);
            // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
            mLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Lists send time, sender, recipients, copy and blind copy, in that order, on a key-value
     * screen. All entries except time come from the fetched jsonData.
     */
    public void onDetailClick(View view) {
        ArrayList<KeyValueEntry> detailMap = new ArrayList<>();
        detailMap.add(new KeyValueEntry("发送时间", mMail.time));
        detailMap.add(new KeyValueEntry("发件人", mMail.jsonData.from));
        detailMap.add(new KeyValueEntry("收件人", mMail.jsonData.to));
        detailMap.add(new KeyValueEntry("抄送人", mMail.jsonData.copy));
        detailMap.add(new KeyValueEntry("密送人", mMail.jsonData.bcopy));
        CommonKeyValueActivity.startActivity(this, detailMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An attachment row's permission request stores its handler in mReCall, so the result goes
        // there instead of to the base class.
        if (mReCall != null) {
            mReCall.onResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void onTransmitClick() {
        mPopupWindow.show();
    }

    /**
     * Asks for confirmation first. On OK, mFromType 4 deletes the mail for good and any other
     * value moves it to the trash. Success closes the screen, while a false result only shows a
     * toast and the screen stays open.
     */
    void onDeleteClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除邮件？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(mMail.uid);
                        boolean isComplete;
                        String msg;
                        if (mFromType == 4) {
                            isComplete = true;
                            msg = "正在彻底删除邮件...";
                        } else {
                            isComplete = false;
                            msg = "正在把邮件移到废纸篓...";
                        }
                        // This dialog is dismissed in every response branch and every error
                        // branch.
                        final ProgressDialog progressDialog = ProgressDialog.show(MailDetailActivity.this, "请求中", msg);
                        ApiRequest<String> request = getRequestManager().deleteMails(isComplete, list, new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean aBoolean) {
                                progressDialog.dismiss();
                                if (aBoolean) {
                                    Toaster.show(MailDetailActivity.this, "删除成功");
                                    finish();
                                } else {
                                    Toaster.show(MailDetailActivity.this, "删除失败");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error instanceof AuthError) {
                                    progressDialog.dismiss();
                                    LoginActivity.authErrorRedirect(MailDetailActivity.this);
                                } else {
                                    String errorMsg = ErrorHandler.getErrorMsg(MailDetailActivity.this, error);
                                    Toaster.show(MailDetailActivity.this, errorMsg);
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        request.setTag(this);
                        addRequest(request);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Restores the mail from the trash; the recover button is visible only when mFromType is 4.
     * Success closes this screen.
     */
    void onRecoverClick() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mMail.uid);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在恢复邮件...");
        ApiRequest<String> request = getRequestManager().recoverMail(list, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                progressDialog.dismiss();
                if (aBoolean) {
                    // These toasts use the application context, which stays valid after finish()
                    // closes this activity.
                    Toaster.show(YuchaiApp.getApp(), "恢复成功");
                    finish();
                } else {
                    Toaster.show(YuchaiApp.getApp(), "恢复失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    progressDialog.dismiss();
                    LoginActivity.authErrorRedirect(YuchaiApp.getApp());
                } else {
                    String errorMsg = ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error);
                    Toaster.show(YuchaiApp.getApp(), errorMsg);
                    progressDialog.dismiss();
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Opens a bottom menu of mark types. Each known item id calls markMail and closes the menu,
     * and any other id does nothing and leaves the menu open.
     */
    void onMarkClick(View view) {
        final BottomPopupMenu popupMenu = new BottomPopupMenu(this, mContentContainer, R.menu.mail_mark_type);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches on the item id rather than the position, so the cases match R.id values
                // whatever order the menu lists them in.
                switch ((int) id) {
                    case R.id.mark_unread:
                        markMail(Constants.MailMarkType.Unread);
                        popupMenu.hide();
                        break;
                    case R.id.mark_hadread:
                        markMail(Constants.MailMarkType.Hadread);
                        popupMenu.hide();
                        break;
                    case R.id.mark_other:
                        markMail(Constants.MailMarkType.Other);
                        popupMenu.hide();
                        break;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Marks only this mail. Unlike cancel-mark, it leaves mFromType and the bottom bar unchanged.
     */
    public void markMail(Constants.MailMarkType markType) {
        ArrayList<String> list = new ArrayList<>();
        list.add(mMail.uid);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在标记邮件...");
        ApiRequest<String> request = getRequestManager().markMails(markType, list, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                progressDialog.dismiss();
                if (aBoolean) {
                    Toaster.show(MailDetailActivity.this, "标记成功");
                } else {
                    Toaster.show(MailDetailActivity.this, "标记失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    progressDialog.dismiss();
                    LoginActivity.authErrorRedirect(MailDetailActivity.this);
                } else {
                    String errorMsg = ErrorHandler.getErrorMsg(MailDetailActivity.this, error);
                    Toaster.show(MailDetailActivity.this, errorMsg);
                    progressDialog.dismiss();
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Sends the CancelOther mark for this mail. On success mFromType becomes 0, so
     * updateBottomView switches to the default set of forward, delete and mark.
     */
    void onCancelMarkClicked(View view) {
        ArrayList<String> list = new ArrayList<>();
        list.add(mMail.uid);
        final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在取消标记邮件...");
        ApiRequest<String> request = getRequestManager().markMails(Constants.MailMarkType.CancelOther, list, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                progressDialog.dismiss();
                if (aBoolean) {
                    mFromType = 0;
                    updateBottomView();
                    Toaster.show(YuchaiApp.getApp(), "取消标记成功");
                } else {
                    Toaster.show(YuchaiApp.getApp(), "取消标记失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    progressDialog.dismiss();
                    LoginActivity.authErrorRedirect(MailDetailActivity.this);
                } else {
                    String errorMsg = ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error);
                    Toaster.show(YuchaiApp.getApp(), errorMsg);
                    progressDialog.dismiss();
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open forward popup first. mPopupWindow is null when onCreate finished
        // without a mail.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.hide();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Lists attachments by name and readable size. Tapping a row builds the download URL from the
     * mail uid and the file name.
     */
    public static class FileAdapter extends BaseArrayAdapter<Mail.Data.File> {
        private String mMailId;

        public FileAdapter(Context context, String mailId, ArrayList<Mail.Data.File> list) {
            super(context);
            mMailId = mailId;
            addAll(list);
        }

        @Override
        public View getView(final Mail.Data.File item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a new row is inflated, and its holder stored in the tag, only when
            // convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_attach_file, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(item.name);
            holder.info.setText(FileUtils.readableFileSize(item.size));
            // The listener is replaced on every bind, so a reused row downloads its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String encodeName = "";
                    try {
                        // URLEncoder uses form encoding, so "a b.pdf" becomes "a+b.pdf". Java
                        // always supports UTF-8, so the empty fallback name should not come into
                        // use.
                        encodeName = URLEncoder.encode(item.name, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Puts the host, the user name, the mail uid and the encoded file name into
                    // the path, in that order.
                    final String url = String.format("http://%1$s/mail/%2$s.nsf/0/%3$s/$FILE/%4$s", MailUrl.host(), MailUrl.uname(), mMailId, encodeName);
                    // Only an activity context can take the permission result, so with any other
                    // context the tap does nothing.
                    if (mContext instanceof MailDetailActivity) {
                        ((MailDetailActivity) mContext).mReCall = PermissionUtils.requestWriteExternalStorage((MailDetailActivity) mContext, new PermissionUtils.CallBack() {
                            @Override
                            public void onCall() {
                                // Runs once storage permission is granted. It gives the helper a
                                // message with the name and size, the file name and the URL, then
                                // starts download().
                                DownloadHelper downloadHelper = new DownloadHelper(getContext());
                                downloadHelper.setMessage(String.format("确定下载%s(大小%s)？", item.name, FileUtils.readableFileSize(item.size)))
                                        .setFileName(item.name).setUrl(url).download();
                            }
                        });
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's two text views, which the holder injector binds from the row view.
         */
        class ViewHolder {
            TextView name;
            TextView info;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
