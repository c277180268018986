/*
 * Shows and manages a single "out info" notice kept in a server form database. On activity
 * creation, getIsOuted asks the server whether a notice exists. updateFrameView then loads either
 * the saved notice read-only (initDetailForm) or a document id plus a locally built editable form
 * (initEmptyForm). One navbar button, cancel or send depending on isOut, calls cancelOutInfo or
 * postOutInfo, and a successful reply flips isOut and restarts the cycle through updateAll. mUnid,
 * isOut and mOutInfoForm are shared state: responses write them and later requests read them.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.form.OutInfoForm;
import cc.cloudist.yuchaioa.model.OutInfo;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.GeneralRequest;
import cc.cloudist.yuchaioa.network.HttpResponse;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutInfoFragment extends BaseFragment {

    /**
     * Filled by the view injector in onCreateView; kept hidden until a response has built a form
     * and added its view.
     */
    ScrollView mFormContainer;
    FooterView mFooterView;

    /**
     * Current form; null before any form is built and again after updateAll, and postOutInfo
     * treats null as nothing to send.
     */
    private OutInfoForm mOutInfoForm;
    /**
     * Server document id: parsed from the status page when a notice exists, otherwise read from
     * the empty form's S_DocUNID script variable; sent as S_txDocKey when posting and as _unid
     * when cancelling.
     */
    private String mUnid;
    /**
     * Dialog for the post or cancel request in flight; each call replaces it, and that call's
     * listeners dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set from each status reply; it chooses the read-only or editable form and which navbar
     * button is shown.
     */
    private boolean isOut = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection needs the inflated layout, so both bound views must exist in fragment_outinfo.
        View view = inflater.inflate(R.layout.fragment_outinfo, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * Rewrites the host activity's navbar menu. While visible, the first child is hidden and
     * everything after it is replaced by one button matching the current isOut. When hidden, the
     * first child is restored and the button at index 1 is removed. Returns early while the
     * fragment has no activity.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        if (getBaseActivity() == null) {
            return;
        }
        LinearLayout linearLayout = getBaseActivity().mNarbarMenuContainer;
        if (isVisible) {
            linearLayout.getChildAt(0).setVisibility(View.GONE);
            // Clears buttons left from earlier calls, so only the one added below follows the
            // first child.
            if (linearLayout.getChildCount() > 1) {
                linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            }
            ImageView imageView = new ImageView(getContext());
            if (isOut) {
                imageView.setImageResource(R.mipmap.ic_outinfo_cancel);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOutInfo();
                    }
                });

            } else {
                imageView.setImageResource(R.mipmap.ic_send_mail);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postOutInfo();
                    }
                });
            }
            linearLayout.addView(imageView);
        } else {
            linearLayout.getChildAt(0).setVisibility(View.VISIBLE);
            linearLayout.removeViewAt(1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays hidden until a reply has built a form, so nothing shows while the status request
        // runs.
        mFormContainer.setVisibility(View.GONE);
        getIsOuted();
    }

    /**
     * Fetches the status page and derives the state from its body. If the body mentions
     * fm_OutInfo, no notice exists and isOut is false. Otherwise isOut is true and the document id
     * is parsed out before updateFrameView runs. Failures other than authentication show a footer
     * message whose callback retries this method.
     */
    void getIsOuted() {
        mFooterView.showProgress();
        String url = "http://%1$s/ecp/%2$s/ext/ext_outinfo.nsf/pg_GetOutInfo?openpage";
        // Host and node come from preferences and fill the %1$s and %2$s slots by position.
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode());
        GeneralRequest request = new GeneralRequest(Request.Method.GET, url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Replies can arrive after the fragment is detached, when views and
                        // getContext are no longer usable, so every listener in this class checks
                        // isAdded first.
                        if (!isAdded()) {
                            return;
                        }
                        mFooterView.showNone();
                        isOut = !response.body.contains("fm_OutInfo");
                        if (isOut) {
                            // the document unid sits between the first '/' and the following '?'
                            Pattern pattern = Pattern.compile("/(.*?)\\?");
                            // find takes the leftmost match, so the first '/' anywhere in the body
                            // starts it: a body of exactly "/ABC?x" gives group 1 "ABC".
                            Matcher matcher = pattern.matcher(response.body);
                            if (matcher.find()) {
                                mUnid = matcher.group(1);
                            } else {
                                // Returning here skips updateFrameView, so neither a form nor a
                                // refreshed button appears.
                                mFooterView.showText(R.string.error_parse);
                                return;
                            }
                        }
                        updateFrameView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // An authentication failure goes to login instead of offering a retry.
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getContext());
                } else {
                    mFooterView.showText(ErrorHandler.getErrorMsg(getContext(), error), new FooterView.CallBack() {
                        @Override
                        public void callBack(View view) {
                            getIsOuted();
                        }
                    });
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * 配置显示结构
     */
    private void updateFrameView() {
        // Rebuilds the button only when extra children already follow the first one, such as the
        // button onVisibleChanged adds, so the button matches the isOut value just received; the
        // matching form is then requested.
        LinearLayout linearLayout = getBaseActivity().mNarbarMenuContainer;
        if (linearLayout.getChildCount() > 1) {
            linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
            ImageView imageView = new ImageView(getContext());
            if (isOut) {
                imageView.setImageResource(R.mipmap.ic_outinfo_cancel);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOutInfo();
                    }
                });

            } else {
                imageView.setImageResource(R.mipmap.ic_send_mail);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postOutInfo();
                    }
                });
            }
            linearLayout.addView(imageView);
        }
        if (isOut) {
            initDetailForm();
        } else {
            initEmptyForm();
        }
    }

    /**
     * Requests a new server form only to obtain its S_DocUNID, which becomes mUnid for a later
     * post; updateEmptyForm builds the editable form locally. A null or empty id shows a parse
     * error and builds no form.
     */
    private void initEmptyForm() {
        mFooterView.showProgress();
        String url = "http://%1$s/ecp/%2$s/ext/ext_outinfo.nsf/fm_OutInfo?openform";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode());
        GeneralRequest request = new GeneralRequest(Request.Method.GET,
                url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        mFooterView.showNone();
                        mUnid = Utils.getJSVar(response.body, "S_DocUNID");
                        LogUtils.debug("mUnid=" + mUnid);
                        if (TextUtils.isEmpty(mUnid)) {
                            mFooterView.showText(R.string.error_parse);
                        } else {
                            updateEmptyForm();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getActivity());
                } else {
                    // Unlike getIsOuted, this failure shows a fixed message with no retry
                    // callback.
                    mFooterView.showText(R.string.error_parse);
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Loads the saved notice by mUnid, which getIsOuted sets before this runs. XRequest turns the
     * reply into an OutInfo, and a null result is shown as a parse error.
     */
    private void initDetailForm() {
        mFooterView.showProgress();
        String url = "http://%1$s/ecp/%2$s/ext/ext_outinfo.nsf/0/%3$s?opendocument";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), mUnid);
        XRequest<OutInfo> request = new XRequest<>(Request.Method.GET, url,
                OutInfo.class, new Response.Listener<OutInfo>() {
            @Override
            public void onResponse(OutInfo outInfo) {
                if (!isAdded()) {
                    return;
                }
                mFooterView.showNone();
                if (outInfo == null) {
                    mFooterView.showText(R.string.error_parse);
                } else {
                    updateDetailForm(outInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getActivity());
                } else {
                    mFooterView.showText(R.string.error_parse);
                }
            }
        });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Copies the fetched values into a new form and sets no editable flags, unlike
     * updateEmptyForm. The OutInfo date goes into fromTime and taskname into tasktoname, and
     * toTime is left unset. The new form view replaces any previous one.
     */
    private void updateDetailForm(OutInfo outInfo) {
        mOutInfoForm = new OutInfoForm(getContext());
        mOutInfoForm.author.value = outInfo.author;
        mOutInfoForm.time.value = outInfo.time;
        mOutInfoForm.reason.value = outInfo.reason;
        mOutInfoForm.position.value = outInfo.position;
        mOutInfoForm.fromTime.value = outInfo.date;
        mOutInfoForm.towhoname.value = outInfo.towhoname;
        mOutInfoForm.tasktoname.value = outInfo.taskname;
        mOutInfoForm.mailto.value = outInfo.mailto;
        mOutInfoForm.remark.value = outInfo.remark;
        // A ScrollView hosts only one direct child and throws on a second, so the old form view
        // must be removed first.
        mFormContainer.removeAllViews();
        mFormContainer.addView(mOutInfoForm.getView());
        mFormContainer.setVisibility(View.VISIBLE);
    }

    private void updateEmptyForm() {
        // Marks the fields the user fills in as editable; author and time stay as the form creates
        // them.
        mOutInfoForm = new OutInfoForm(getContext());
        mOutInfoForm.reason.editable = true;
        mOutInfoForm.remark.editable = true;
        mOutInfoForm.tasktoname.editable = true;
        mOutInfoForm.mailto.editable = true;
        mOutInfoForm.towhoname.editable = true;
        mOutInfoForm.fromTime.editable = true;
        mOutInfoForm.toTime.editable = true;
        mOutInfoForm.position.editable = true;
        mFormContainer.removeAllViews();
        mFormContainer.addView(mOutInfoForm.getView());
        mFormContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless a form exists and its validate passes. Posts the form values to the
     * server form, with mUnid from initEmptyForm as S_txDocKey. Success is judged only by whether
     * the reply body contains the same text the success toast shows. On success, isOut becomes
     * true and updateAll re-reads the status, so the view follows what the server now reports.
     */
    private void postOutInfo() {
        if (mOutInfoForm == null || !mOutInfoForm.validate()) {
            return;
        }

        // Indeterminate dialog shown until one of the listeners below dismisses it.
        mProgressDialog = ProgressDialog.show(getContext(), null, "留言发布中...", true);
        String url = "http://%1$s/ecp/%2$s/ext/ext_outinfo.nsf/fm_OutInfo?OpenForm&Seq=1";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode());
        GeneralRequest request = new GeneralRequest(Request.Method.POST, url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.body.contains("发布成功")) {
                            Toaster.show(YuchaiApp.getApp(), "发布成功");
                            isOut = true;
                            updateAll();
                        } else {
                            Toaster.show(YuchaiApp.getApp(), "发布失败");
                        }
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                mProgressDialog.dismiss();
                Toaster.show(YuchaiApp.getApp(), ErrorHandler.getErrorMsg(getActivity(), error));
            }
        });
        // These first four parameters are fixed and sent unchanged on every post, whatever the
        // user entered.
        request.form("__Click", "4825788A0017DAAA.81e4c2ea128ef848482577e400521830/$Body/0.1A14");
        request.form("txTableJson", "");
        request.form("S_LinkManager", "");
        request.form("_action", "1");
        request.form("S_txDocKey", mUnid);
        request.form("subject", mOutInfoForm.reason.value);
        request.form("address", mOutInfoForm.position.value);
        // Each people field is sent twice: getDominNameString under the plain key and
        // getUserNameString under the matching ...Name key.
        request.form("towho", mOutInfoForm.towhoname.getDominNameString());
        request.form("towhoName", mOutInfoForm.towhoname.getUserNameString());
        request.form("SendTo", mOutInfoForm.mailto.getDominNameString());
        request.form("SendToName", mOutInfoForm.mailto.getUserNameString());
        request.form("Tasks", mOutInfoForm.tasktoname.getDominNameString());
        request.form("TasksName", mOutInfoForm.tasktoname.getUserNameString());
        request.form("StartDate", mOutInfoForm.fromTime.value);
        request.form("EndDate", mOutInfoForm.toTime.value);
        request.form("Body", mOutInfoForm.remark.value);
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Posts _action 0 with the current mUnid to the save agent, where postOutInfo sends _action 1.
     * A reply containing the cancel-success text sets isOut false and re-reads the status through
     * updateAll; any other reply only toasts the failure.
     */
    private void cancelOutInfo() {
        mProgressDialog = ProgressDialog.show(getContext(), null, "注销留言中...", true);
        String url = "http://%1$s/ecp/%2$s/ext/ext_outinfo.nsf/ag_OutInfoSave?openagent";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode());
        GeneralRequest request = new GeneralRequest(Request.Method.POST, url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.body.contains("注销成功")) {
                            Toaster.show(YuchaiApp.getApp(), "注销成功");
                            isOut = false;
                            updateAll();
                        } else {
                            Toaster.show(YuchaiApp.getApp(), "注销失败");
                        }
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                mProgressDialog.dismiss();
                Toaster.show(getActivity(), ErrorHandler.getErrorMsg(getActivity(), error));
            }
        });
        request.form("_action", "0");
        request.form("_unid", mUnid);
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Hides and drops the current form so postOutInfo cannot send its values while the status is
     * re-read; getIsOuted then rebuilds the state, button and form.
     */
    void updateAll() {
        mFormContainer.setVisibility(View.GONE);
        mOutInfoForm = null;
        getIsOuted();
    }
}
