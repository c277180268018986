/*
 * Shows a work flow form page in a JavaScript-enabled web view and links it to native code in both
 * directions. The page calls BridgeInterface, whose methods mostly repackage their data as bus
 * events. onEventMainThread receives bus events and answers by running script in the page. Each
 * main-page load stays hidden behind the progress bar until WorkFlowWebViewClient has injected
 * workflowCopy.js, read the page title and S_IsNewDoc, and waited JS_LOAD_INTERVAL. When the page
 * reports S_IsNewDoc as "0", fetchWorkFlows loads the first flow of the server list and opens its
 * detail screen if its title matches the page title.
 */
package cc.cloudist.yuchaioa.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.JSResponse;
import cc.cloudist.yuchaioa.model.Operation;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.DownloadHelper;
import cc.cloudist.yuchaioa.utils.JsTipBoxUtils;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PermissionUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.SelectOrgHelper;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.CompatWebView;
import cc.cloudist.yuchaioa.view.CustomWebViewClient;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Displays the url using a web view which support javascript, and provide
 * interface for web js content to execute some java native code
 */

public class WebActivityToWorkFlowNew extends BaseActivity {

    /**
     * The three views below are filled by ButterKnife.inject in onCreate and are null before it
     * runs.
     */
    ProgressBar mProgressBar;
    CompatWebView mWebView;
    View mApproveContainer;

    /**
     * Holds the S_IsNewDoc value last returned by the page. It is static, so every instance shares
     * it, and onCreate resets it.
     */
    private static String flag="3";
    /**
     * Counts main-page finishes since the last onCreate. A new-document page starts the server
     * lookup only when this count is not 1, so the first load after onCreate never does.
     */
    private static int inTimes=0;
    /**
     * Passed to WorkFlowDetailActivity.startActivityNew. It is set to "1" before each lookup, and
     * onCreate does not reset it, so as a static it keeps that value for later instances.
     */
    private static String autoSign="0";
    WorkFlow mWorkFlow;
    /**
     * Holds the operations the page sends through onSubmitOpera. Event 1014 lists their names in a
     * dialog, and a null or empty list means nothing can be submitted.
     */
    public ArrayList<Operation> mSubmitOperations;

    /**
     * Static and public; it is set true each time a loaded page is revealed.
     */
    public static boolean isLoadingFinished=false;

    /**
     * onFileOpen sets this to the permission request's handler so that onRequestPermissionsResult
     * can forward the result to it.
     */
    private PermissionUtils.ReCall mReCall;

    boolean approveMode = false;
    /**
     * Set true when the flow lookup returns no flows, and set false when a save is started from
     * the navbar button.
     */
    boolean over = false;

    /**
     * The title and url extras are read back in onCreate and initAndLoadWebView.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivityToWorkFlowNew.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the bus events handled by onEventMainThread; onDestroy unregisters.
        BusProvider.getInstance().register(this);
        // flag and inTimes are static, so they are reset here to keep a previous activity's values
        // from changing how this page load is handled.
        flag="3";
        inTimes=0;
        setContentViewLayoutResource(R.layout.activity_webactivitytoworkflownew);
        // Injection must run before initAndLoadWebView, which uses mProgressBar and mWebView.
        ButterKnife.inject(this);
        sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // This builder is reused by fetchWorkFlows for its title-mismatch prompt.
        dialog=new AlertDialog.Builder(WebActivityToWorkFlowNew.this);
        setNavbarTitle(getIntent().getStringExtra("title"));
        initAndLoadWebView();
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        imageView=new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_workflow_submit);
        // The submit button first asks the page for S_IsNewDoc. For "0" it starts the server
        // lookup. For any other value it runs TFE.Save() in the page, records when the save
        // started and clears over.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.loadJsNew("S_IsNewDoc", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        flag=value;
                        if ("0".equals(flag)){
                            // autoSign is set before the lookup so that the detail screen receives
                            // "1".
                            autoSign="1";
                            fetchWorkFlows(1);
                        }else {
                            mWebView.loadJsNew("TFE.Save();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                            lastTime=new Date();
                            over=false;
                        }
                    }
                });
            }
        });


        mNarbarMenuContainer.addView(imageView);

    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    void initAndLoadWebView() {
        String url = getIntent().getStringExtra("url");
        mProgressBar.setProgress(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches BridgeInterface as window.bridge. Its methods run off the UI thread,
        // which is why some of them post their UI work to mWebView.
        mWebView.addJavascriptInterface(new BridgeInterface(), "bridge");
        mWebView.setWebChromeClient(new AlertChromeClient());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        // The web view stays hidden until onMainPageFinished reveals it, and onPageStarted hides
        // it again on every later load.
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(new WorkFlowWebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /********发起flow**********/
    private void fetchWorkFlows(int pPageIndex) {
        // Requests page pPageIndex with 20 items per page, and only the first flow of the response
        // is used. The listeners run after the request completes, and setTag(this) ties the
        // request to this activity.
        XRequest<WorkFlowList> request = getRequestManager().fetchWorkFlowList(
                0,
                pPageIndex,
                20,
                new Response.Listener<WorkFlowList>() {
                    @Override
                    public void onResponse(WorkFlowList response) {
                        // A count of 0 sends the user to WorkFlowActivity and sets over. The
                        // return keeps get(0) from running on an empty list.
                        if (response.count==0){
                            Toaster.show(YuchaiApp.getApp(),"提交流程失败，请重新提交！");
                            WorkFlowActivity.startActivity(WebActivityToWorkFlowNew.this);
                            over=true;
                            return;
                        }
                        WorkFlow flow = response.workFlows.get(0);
                        mWorkFlow =flow;
                        // pageTitle holds the script result as the callback delivers it, quoted,
                        // so the flow title is wrapped in double quotes to compare. For example, a
                        // title of Leave becomes "\"Leave\"".
                        String title="\""+flow.title+"\"";
                        //判断标题相同
                        if (title.equals(pageTitle)){
                            // On a match, the detail screen opens for this flow with autoSign.
                            // Otherwise the shared builder shows a prompt whose button leads back
                            // to WorkFlowActivity.
                            WorkFlowDetailActivity.startActivityNew(WebActivityToWorkFlowNew.this, flow, 0,autoSign);
                        }else{
                            dialog.setTitle("提示")
                                    .setMessage("流程打开/提交失败！请重新提交！")
                                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                           WorkFlowActivity.startActivity(WebActivityToWorkFlowNew.this);
                                        }
                                    });
                            dialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Auth failures go to the login redirect. Any other error is shown as a
                        // toast with the message ErrorHandler gives for it.
                        if (error instanceof AuthError) {
                            LoginActivity.authErrorRedirect(WebActivityToWorkFlowNew.this);
                        } else {
                            Toaster.show(YuchaiApp.getApp(), ErrorHandler.getErrorMsg(WebActivityToWorkFlowNew.this, error));
                        }
                    }
                }
        );
        request.setTag(this);
        addRequest(request);
    }


    String pageTitle;
    SimpleDateFormat sdf;
    Date lastTime;
    private AlertDialog.Builder dialog;
    ImageView imageView;
    /**
     * Bus events arrive here on the main thread, so the page can be scripted directly. Ids other
     * than the four handled below are ignored.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        if (event.eventId == 1004) {
            String opera = event.data.getString("operation");
            mWebView.loadJs(opera);
        }else if (event.eventId == 1003){
            String opera = event.data.getString("operation");
            // Runs the given script and then clicks the tip box OK button in the same evaluation.
            // For example, X becomes "X ;$('#S_bttipboxOK').click();".
            String source =String.format(
                    "%1$s ;$('#S_bttipboxOK').click();",
                    opera);
            mWebView.loadJs(source);
        } else if (event.eventId == 1014) {
            if (mSubmitOperations == null || mSubmitOperations.size() == 0) {
                Toaster.show(YuchaiApp.getApp(), "该流程无法提交");
            } else {
                // Item positions match the indexes of mSubmitOperations, so which in the click
                // handler picks the operation whose name was tapped.
                String[] items = new String[mSubmitOperations.size()];
                int i = 0;
                for (Operation item : mSubmitOperations) {
                    items[i++] = item.name;
                }

                new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This progress dialog is dismissed when onAjaxResponse handles action "1"
                        // or when showTipBox runs.
                        TimingProgressDialog.show(WebActivityToWorkFlowNew.this,"正在提交...");
                        // The operation code passes through Utils.jqSelectorStr before it goes
                        // into the selector. If that yields 5, the script clicks the first link of
                        // the first #_li_TFE_5 element and then the tip box OK button.
                        String opera= Utils.jqSelectorStr(mSubmitOperations.get(which).opera);
                        String source =String.format(
                        "$('#_li_TFE_%1$s').eq(0).children('a').eq(0).click();$('#S_bttipboxOK').click();",
                        opera);
                        mWebView.loadJs(source);
                        dialog.dismiss();
                    }
                }).show();
            }
        }else if (event.eventId == 1018) {
            // The upload result is trimmed first. Gson then turns each value into a quoted,
            // escaped JavaScript string literal, so ok, p and t give
            // onYunPanUploadFinish("ok","p","t");.
            String result = event.data.getString("upload_result", "").trim();
            String dbname = event.data.getString("file_db_path", "");
            String tableId = event.data.getString("table_id", "");
            Gson gson = new Gson();
            mWebView.loadJs(String.format("onYunPanUploadFinish(%1$s,%2$s,%3$s);",
                    gson.toJson(result), gson.toJson(dbname), gson.toJson(tableId)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once onFileOpen has set mReCall, every later permission result goes to it instead of to
        // the base class.
        if (mReCall != null) {
            mReCall.onResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows javascript alerts as native dialogs that can only be closed with the
     * confirm button; alerts from the office plugin are confirmed silently
     */
    class AlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (message.contains("office") || message.contains("错误onload")) { //特殊处理适应office插件
                result.confirm();
            } else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(view.getContext());

                builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    // Returns true for every key, back included, so no key reaches the dialog's
                    // default handling.
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                        return true;
                    }
                });

                builder.setCancelable(false);
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();

            }

            return true;

        }
    }

    /**
     * Bridge exposed to the page javascript as "bridge"; kept from proguard
     */
    @Keep
    final class BridgeInterface {

        @JavascriptInterface
        public void onOpera( String json) {
            LogUtils.debug("[JsBridge]onOpera :" + json);
            Bundle data =new Bundle();
            data.putString("json",json);
            BusProvider.getInstance().post(new BusProvider.BusEvent(1010, data));
        }

        @JavascriptInterface
        public void onSubmitOpera( String json) {
            LogUtils.debug("[JsBridge]onSubmitOpera :" + json);
            Type type = new TypeToken<ArrayList<Operation>>() {
            }.getType();
            mSubmitOperations = new Gson().fromJson(json, type);
        }

        @JavascriptInterface
        public void onAjaxResponse(String json) {
            LogUtils.debug("[JsBridge]onAjaxResponse :" + json);
            Type type = new TypeToken<JSResponse>() {
            }.getType();
            JSResponse jsResponse = new Gson().fromJson(json, type);
            String action = getAction(jsResponse.url);
            if (!TextUtils.isEmpty(action)) {
                if (!action.equalsIgnoreCase("1")) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadJs("$('#S_bttipboxOK').click();");
                        }
                    });
                }
                String message = "";
                Bundle data = new Bundle();
                switch (action) {
                    case "97":
                    case "98":
                    case "99":
                    case "5":
                    case "9":
                    case "forward":
                    case "10":
                        // These actions share one path. Status 200 marks success and takes the
                        // message from the response when the response is a tip box; any other
                        // status gives a failure message. Both outcomes are shown as a toast and
                        // posted as event 1006.
                        if (jsResponse.status == 200) {
                            data.putBoolean("success", true);
                            if (JsTipBoxUtils.isTipBox(jsResponse.response)) {
                                message = JsTipBoxUtils.getTipInfo(jsResponse.response);
                                data.putString("message", message);
                            }
                        } else {
                            data.putBoolean("success", false);
                            message = "操作失败";
                            data.putString("message", message);
                        }
                        Toaster.show(YuchaiApp.getApp(), data.getString("message"));
                        BusProvider.getInstance().post(new BusProvider.BusEvent(1006, data));
                        break;
                    case "1": //提交
                        // Dismisses the progress dialog shown by the event 1014 handler.
                        TimingProgressDialog.dismiss();
                        // A response containing WF_UserSelect_Tools opens WorkFlowSubmitActivity
                        // with that response. Otherwise, status 200 finishes the activity and any
                        // other status keeps it open, and both cases post event 1006. Actions not
                        // listed in the switch get only the OK click.
                        if (jsResponse.response.contains("WF_UserSelect_Tools")) {
                            WorkFlowSubmitActivity.startActivity(WebActivityToWorkFlowNew.this,jsResponse.response);
                        } else {
                            if (jsResponse.status == 200) {
                                data.putBoolean("success", true);
                                if (JsTipBoxUtils.isTipBox(jsResponse.response)) {
                                    message = JsTipBoxUtils.getTipInfo(jsResponse.response);
                                }
                                finish();
                            } else {
                                data.putBoolean("success", false);
                                message = "提交失败";
                            }
                            data.putString("message", message);
                            Toaster.show(YuchaiApp.getApp(), message);
                            BusProvider.getInstance().post(new BusProvider.BusEvent(1006, data));
                        }
                        break;
                }
            } else {
                // When no action is found, only responses for ag_GetUserProxyInfo urls are
                // forwarded, as event 1015.
                if (jsResponse.url.contains("ag_GetUserProxyInfo")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("json", jsResponse.response);
                    BusProvider.getInstance().post(new BusProvider.BusEvent(1015, bundle));
                }
            }
        }

        public String getAction(String pUrl) {
            // The lazy group still runs to the end of the string. For example, "x?action=97" gives
            // "97" and "x?action=1&y=2" gives "1&y=2". A url without action= gives "".
            Pattern p = Pattern.compile("action=(.+?)$");
            Matcher m = p.matcher(pUrl);
            String action = "";
            if (m.find()) {
                action = m.group(1);
            }
            return action;
        }

        @JavascriptInterface
        public void onSelectOrg(String tipInfo) {
            LogUtils.debug("[JsBridge]onSelectOrg :" + tipInfo);
            // Hands the tip info to SelectOrgHelper, which is created with this activity.
            SelectOrgHelper helper = new SelectOrgHelper(WebActivityToWorkFlowNew.this, tipInfo);
            helper.startSelectOrg();
        }



        @JavascriptInterface
        public void onFileOpen(final String fileUrl) {
            LogUtils.debug("[JsBridge]onFileOpen :" + fileUrl);
            int index = fileUrl.lastIndexOf(File.separator);
            if (index ==  fileUrl.length()-1 || index == -1 || TextUtils.isEmpty(fileUrl.substring(index+1))) { //not file
               Toaster.show(YuchaiApp.getApp(), R.string.error_file_not_found);
            } else {
                final String fileName = URLDecoder.decode(fileUrl.substring(index+1));
                // The download starts inside the permission callback, and the returned handler is
                // kept in mReCall for onRequestPermissionsResult.
                mReCall = PermissionUtils.requestWriteExternalStorage(WebActivityToWorkFlowNew.this, new PermissionUtils.CallBack() {
                    @Override
                    public void onCall() {
                        DownloadHelper downloadHelper = new DownloadHelper(WebActivityToWorkFlowNew.this);
                        downloadHelper.setFileName(fileName)
                                .setCacheEnable(true)
                                .setUrl(String.format("http://%2$s/%1$s", fileUrl, PrefUtils.getHost()))
                                .setMessage(String.format("确定下载 %s？", fileName))
                                .download();
                    }
                });
            }
        }


        @JavascriptInterface
        public void showTipBox(String message) {
            LogUtils.debug("[JsBridge]showTipBox :" + message);
            TimingProgressDialog.dismiss();
            // Strips tags without nesting awareness, so "<b>Done</b>" becomes "Done". The dialog
            // is built on the UI thread through post.
            final String value = message.replaceAll("<.*?>", "");
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(WebActivityToWorkFlowNew.this)
                            .setMessage(value)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            });
        }

        @JavascriptInterface
        public void onRemind(String message,  boolean editable) {
            LogUtils.debug("[JsBridge]onRemind :" + message);
            Bundle data = new Bundle();
            data.putString("remind_text", message);
            data.putBoolean("remind_editable", editable);

            BusProvider.getInstance().post(new BusProvider.BusEvent(1016, data));
        }

        @JavascriptInterface
        public void onNotSupport() {

        }


        @JavascriptInterface
        public void onYunPanUpload(String tableId, String fileDbPath) {
            // mWorkFlow is set only when fetchWorkFlows gets a non-empty response. fileDbPath is
            // stored on it before YunPanUploadActivity starts.
            if (mWorkFlow == null) { //尚未取得该流程
                Toaster.show(YuchaiApp.getApp(), "请先保存流程");
                return;
            }
            mWorkFlow.fileDbPath = fileDbPath;
            YunPanUploadActivity.startActivity(WebActivityToWorkFlowNew.this, mWorkFlow, tableId);
        }



        @JavascriptInterface
        public void onInterrupted() {
        }
    }

    /**
     * Web view client that prepares the work flow page once it has loaded
     */

    class WorkFlowWebViewClient extends CustomWebViewClient {
        /**
         * Delay in milliseconds between receiving S_IsNewDoc and revealing the page.
         */
        final long JS_LOAD_INTERVAL = 500;


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }



        @Override
        public void onMainPageFinished(final WebView view, String url) {
            // The count goes up before any script runs, so the S_IsNewDoc callback below already
            // counts this load.
            inTimes++;

            super.onMainPageFinished(view, url);

            // workflowCopy.js is injected before the two reads. pageTitle fills asynchronously,
            // and fetchWorkFlows compares against whatever value it holds when its response
            // arrives.
            mWebView.loadJsFromAssets("workflowCopy.js");
            mWebView.loadJsNew("$('#S_Title').text();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    pageTitle=value;
                }
            });


            mWebView.loadJsNew("S_IsNewDoc", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    flag=value;
                    // On a new-document page other than the first load, the page stays hidden and
                    // the server lookup runs. In every other case, "1" included, the page is
                    // revealed after JS_LOAD_INTERVAL.
                    if ("0".equals(flag) && inTimes!=1){
                        autoSign="1";
                        fetchWorkFlows(1);
                    }else {
                        if ("1".equals(flag)){
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    mWebView.setVisibility(View.VISIBLE);
                                    isLoadingFinished=true;
                                }
                            },JS_LOAD_INTERVAL);
                        }else {
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    mWebView.setVisibility(View.VISIBLE);
                                    isLoadingFinished=true;
                                }
                            },JS_LOAD_INTERVAL);
                        }
                    }
                }
            });



        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A vws_FileInfo url is posted as event 1017 with outputformat=json removed, so
            // "...?id=3&outputformat=json" becomes "...?id=3&". The response still comes from the
            // base client.
            if (url.contains("vws_FileInfo")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url.replace("outputformat=json", ""));
                BusProvider.getInstance().post(new BusProvider.BusEvent(1017, bundle));
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
