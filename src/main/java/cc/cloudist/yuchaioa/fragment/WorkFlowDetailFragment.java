/*
 * Shows a workflow document from the server in a JavaScript-enabled web view and drives it from
 * native UI. Page scripts call back through the bridge object, whose methods parse results, show
 * dialogs, start downloads or activities and post bus events. Bus events from other screens come
 * back in onEventMainThread and become jQuery snippets run in the page. These paths share the
 * submit operations list, the launch counter for the submit activity and two static status flags.
 * onActivityCreated registers on the bus, reads the workflow and attaches the bridge before the
 * page loads.
 */
package cc.cloudist.yuchaioa.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.WorkFlowSubmitActivity;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.model.JSResponse;
import cc.cloudist.yuchaioa.model.Operation;
import cc.cloudist.yuchaioa.model.WorkFlow;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkFlowDetailFragment extends BaseFragment {

	ProgressBar mProgressBar;

	CompatWebView mWebView;

	public ArrayList<Operation> mSubmitOperations;

	private WorkFlow mWorkFlow;

	/**
	 * Static, so it is shared by every instance. It is reset in onActivityCreated and set to true
	 * half a second after the main page finishes loading.
	 */
	public static boolean isLoadingFinished = false;

	/**
	 * Static like the flag above. The page sets it through onInterrupted, and onActivityCreated
	 * resets it.
	 */
	public static boolean isInterrupted = false;

	/**
	 * Attachment id placed in the page URL; initAndLoadWebView resolves it.
	 */
	private String tempAid = "";

	/**
	 * Counts launches of the submit activity so that repeated user-select responses open it only
	 * once. It is reset to zero on creation and on every resume.
	 */
	int toCommitFragmentTime = 0;

	/**
	 * The workflow travels as a Parcelable argument so it survives fragment re-creation;
	 * onActivityCreated reads it back under the same key.
	 */
	public static WorkFlowDetailFragment newInstance(WorkFlow mWorkFlow) {
		WorkFlowDetailFragment fragment = new WorkFlowDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("workflow", mWorkFlow);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workflow_detail, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BusProvider.getInstance().register(this);
		mWorkFlow = getArguments().getParcelable("workflow");
		isLoadingFinished = false;
		isInterrupted = false;
		toCommitFragmentTime = 0;
		initAndLoadWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming allows the submit activity to be opened again. It also dismisses any tip box
		// the page left open by clicking its cancel button.
		toCommitFragmentTime = 0;
		mWebView.loadJs("$('#S_bttipboxCancel').click();");
	}

	@Override public void onDestroy() {
		// Unregistering first stops bus events from reaching a web view that is about to be
		// destroyed. The submit progress dialog is dismissed in case it is still showing.
		BusProvider.getInstance().unregister(this);
		mWebView.removeAllViews();
		mWebView.destroy();
		TimingProgressDialog.dismiss();
		super.onDestroy();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	void initAndLoadWebView() {
		// With an empty aid, the id is taken from the pending work list by matching cid. The loop
		// does not stop at a match, so the last matching entry wins, and tempAid stays empty if
		// none matches.
		if ("".equals(mWorkFlow.getAid())) {
			for (WorkFlow flow : WorkFlowFragment.mPendingWorkList) {
				if (flow.getCid().equals(mWorkFlow.getCid())) {
					tempAid = flow.getAid();
				}
			}
		} else {
			tempAid = mWorkFlow.getAid();
		}
		mProgressBar.setVisibility(View.VISIBLE);
		String url = String.format("http://%1$s/%2$s/s_vws_all/%3$s?editdocument&aid=%4$s",
				mWorkFlow.getHost(), mWorkFlow.getNsf(), URLEncoder.encode("^" + mWorkFlow.getCid()), tempAid);
		Log.e("ming:url", url);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page scripts reach BridgeInterface as window.bridge, which relies on JavaScript being
		// enabled on the line above.
		mWebView.addJavascriptInterface(new BridgeInterface(), "bridge");
		mWebView.setWebChromeClient(new AlertChromeClient());
		mWebView.setWebViewClient(new WorkFlowWebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		// Kept hidden behind the progress bar until the injected script has had time to run after
		// the main page finishes.
		mWebView.setVisibility(View.GONE);
		mWebView.loadUrl(url);
	}

	/**
	 * Handles bus events on the main thread by id. 1004 runs a script as is, 1003 runs it and then
	 * confirms the page tip box, 1014 lets the user pick a submit operation, and 1018 hands an
	 * upload result to the page. Other ids are ignored.
	 */
	public void onEventMainThread(BusProvider.BusEvent event) {
		if (event.eventId == 1004) {
			String opera = event.data.getString("operation");
			mWebView.loadJs(opera);
		} else if (event.eventId == 1003) {
			String opera = event.data.getString("operation");
			String source = String.format("%1$s ;$('#S_bttipboxOK').click();", opera);
			mWebView.loadJs(source);
		} else if (event.eventId == 1014) {
			// The chooser dialog needs an attached activity.
			if (!isAdded()) {
				return;
			}
			// Only the page fills mSubmitOperations, through onSubmitOpera; until it does, a
			// submit is refused with a toast.
			if (mSubmitOperations == null || mSubmitOperations.size() == 0) {
				Toaster.show(YuchaiApp.getApp(), "该流程无法提交");
			} else {
				String[] items = new String[mSubmitOperations.size()];
				int i = 0;
				for (Operation item : mSubmitOperations) {
					items[i++] = item.name;
				}
				new AlertDialog.Builder(getActivity())
						.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										TimingProgressDialog.show(getActivity(),"正在提交...");
										// The chosen operation id is escaped for a jQuery
										// selector, then its list item link is clicked and the tip
										// box confirmed. The response arrives later in
										// onAjaxResponse, which for action 1 dismisses the
										// progress dialog.
										String opera =
                                                Utils.jqSelectorStr(mSubmitOperations.get(which).opera);
										String source = String.format(
                                                "$('#_li_TFE_%1$s').eq(0).children('a').eq(0).click();$('#S_bttipboxOK').click();",
												opera);
										mWebView.loadJs(source);
										dialog.dismiss();
									}
								})
						.show();
			}
		} else if (event.eventId == 1018) {
			// Each value passes through jsStr, so a quote or line break inside it cannot end the
			// JavaScript string literal early.
			String result = event.data.getString("upload_result", "").trim();
			String dbname = event.data.getString("file_db_path", "");
			String tableId = event.data.getString("table_id", "");
			mWebView.loadJs(String.format("onYunPanUploadFinish('%1$s','%2$s','%3$s');",
					jsStr(result), jsStr(dbname), jsStr(tableId)));
		}
	}

	/**
	 * 转义后放入 JS 单引号字符串
	 */
	private static String jsStr(String value) {
		// Null gives an empty string.
		if (value == null) {
			return "";
		}
		// Backslashes are escaped first so that the backslashes added for quotes and line breaks
		// are not doubled again; for example it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 特殊处理：数据传输到SAP、发布外出留言并完成
	 */
	boolean specialHandle(String message) {
		if (message.contains("数据传输到SAP")) {
			new AlertDialog.Builder(getActivity()).setMessage("提交需要先将数据传输到SAP，是否执行？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							mWebView.post(new Runnable() {
								@Override public void run() {
									mWebView.loadJs("$('span:contains(\"数据传输到SAP\")').click();");
								}
							});
						}
					})
					.setNegativeButton(android.R.string.cancel, null).show();
			return true;
		} else if (message.contains("发布外出留言并完成")) {
			new AlertDialog.Builder(getActivity()).setMessage("发布外出留言并完成，是否执行？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							mWebView.post(new Runnable() {
								@Override public void run() {
									mWebView.loadJs("$('span:contains(\"发布外出留言并完成\")').click();");
								}
							});
						}
					})
					.setNegativeButton(android.R.string.cancel, null).show();
			return true;
		}
		return false;
	}

	/**
	 * Permission results go to the callback saved by the last file-open request. Without one, the
	 * default handling applies.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (mReCall != null) {
			mReCall.onResult(requestCode, permissions, grantResults);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private PermissionUtils.ReCall mReCall;

	class AlertChromeClient extends WebChromeClient {
		/**
		 * Alerts whose text contains either marker are confirmed at once and never shown. Others
		 * appear in a dialog that cannot be cancelled and swallows every key, so the page stays
		 * blocked until OK confirms the result. Returning true tells the web view the alert is
		 * handled.
		 */
		@Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (message.contains("office") || message.contains("错误onload")) {//并不想要显示网页上的弹出框
				result.confirm();
			} else {//让网页的弹出框出现在客户端
				android.support.v7.app.AlertDialog.Builder dialog =
						new android.support.v7.app.AlertDialog.Builder(view.getContext());
				dialog.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						result.confirm();
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				});
				dialog.setCancelable(false);
				android.support.v7.app.AlertDialog dlg = dialog.create();
				dlg.show();
			}
			return true;
		}
	}

	@Keep
	final class BridgeInterface {

		/**
		 * Forwards the raw JSON unparsed to other screens as bus event 1010.
		 */
		@JavascriptInterface public void onOpera(String json) {
			LogUtils.debug("[JsBridge]onOpera :" + json);
			Bundle data = new Bundle();
			data.putString("json", json);
			BusProvider.getInstance().post(new BusProvider.BusEvent(1010, data));
		}

		/**
		 * Stores the page's list of submit operations, which the 1014 event handler reads later.
		 */
		@JavascriptInterface public void onSubmitOpera(String submitInfo) {
			LogUtils.debug("[JsBridge]onSubmitOpera :" + submitInfo);
			Type listType = new TypeToken<ArrayList<Operation>>() {}.getType();
			mSubmitOperations = new Gson().fromJson(submitInfo, listType);
		}

		/**
		 * Dispatches on the action parameter of the request URL. Any action other than 1 first
		 * confirms the page tip box. The listed actions then report success or failure by toast
		 * and bus event 1006. Action 1 either opens the submit activity for a user-select response
		 * or reports the submit result. Without an action, user proxy info is forwarded as event
		 * 1015.
		 */
		@JavascriptInterface public void onAjaxResponse(String json) {
			LogUtils.debug("[JsBridge]onAjaxResponse :" + json);
			Type listType = new TypeToken<JSResponse>() {}.getType();
			Gson gson = new Gson();
			JSResponse jsResponse = gson.fromJson(json, listType);
			String url = jsResponse.url;
			String action = getAction(url);
			if (!TextUtils.isEmpty(action)) {
				if (!action.equalsIgnoreCase("1")) {
					mWebView.post(new Runnable() {
						@Override public void run() {
							mWebView.loadJs("$('#S_bttipboxOK').click();");
						}
					});
				}
				Bundle data = new Bundle();
				switch (action) {
                    case "97":
                    case "98":
                    case "99":
                    case "5":
                    case "9":
                    case "forward":
                    case "10":
                        if (jsResponse.status == 200) {
                            data.putBoolean("success", true);
                            // A message is stored only when the response is recognised as a tip
                            // box.
                            if (JsTipBoxUtils.isTipBox(jsResponse.response)) {
                                data.putString("message", JsTipBoxUtils.getTipInfo(jsResponse.response));
                            }
                        } else {
                            data.putBoolean("success", false);
                            data.putString("message", "操作失败");
                        }
                        Toaster.show(YuchaiApp.getApp(),data.getString("message"));
                        BusProvider.getInstance().post(new BusProvider.BusEvent(1006, data));
                        break;
					case "1":
						TimingProgressDialog.dismiss();
						if (jsResponse.response.contains("WF_UserSelect_Tools")) {
							// Opened only once per resume, even when several user-select responses
							// arrive.
							if (toCommitFragmentTime == 0) {
								WorkFlowSubmitActivity.startActivity(getActivity(), jsResponse.response);
								toCommitFragmentTime++;
							}
						} else {//提交流程
							String message = "";
							if (jsResponse.status == 200) {
								data.putBoolean("success", true);
								if (JsTipBoxUtils.isTipBox(jsResponse.response)) {
									message = JsTipBoxUtils.getTipInfo(jsResponse.response);
								}
								// A successful submit closes the hosting activity before the
								// result event is posted.
								getActivity().finish();
							} else {
								data.putBoolean("success", false);
								message = "提交失败";
							}
							data.putString("message", message);
							Toaster.show(YuchaiApp.getApp(),message);
							BusProvider.getInstance()
									.post(new BusProvider.BusEvent(1006,
											data));
						}
						break;
				}
			} else if (jsResponse.url.contains("ag_GetUserProxyInfo")) {
				Bundle data = new Bundle();
				data.putString("json", jsResponse.response);
				BusProvider.getInstance().post(
						new BusProvider.BusEvent(1015, data));
			}
		}

		/**
		 * Returns everything from the first action= to the end of the URL, or an empty string when
		 * there is none. For example, ...&action=97 gives 97, while action=1&x=2 gives 1&x=2.
		 */
		public String getAction(String url) {
			Pattern p = Pattern.compile("action=(.+?)$");
			final Matcher matcher = p.matcher(url);
			String action = "";
			if (matcher.find()) {
				action = matcher.group(1);
			}
			return action;
		}

		@JavascriptInterface public void onSelectOrg(String json) {
			LogUtils.debug("[JsBridge]onSelectOrg :" + json);
			// Builds the helper from the context and the page's JSON and starts the selection.
			SelectOrgHelper helper = new SelectOrgHelper(getContext(), json);
			helper.startSelectOrg();
		}

		@JavascriptInterface public void onFileOpen(String fileUrl) {
			LogUtils.debug("[JsBridge]onFileOpen :" + fileUrl);
			// The marker text is removed from the path used in the download URL. The file name
			// below is taken from the unmodified URL and has the marker removed after decoding.
			final String fileUrl_new = fileUrl.replace("~$iginal.doc, ", "");
			System.out.print(fileUrl_new);
			if (isAdded()) {
				// A URL with no separator, or ending in one, has no file name, so a not-found
				// toast is shown.
				final int index = fileUrl.lastIndexOf(File.separator);
				if (index == fileUrl.length() - 1 || index == -1 ||
						TextUtils.isEmpty(fileUrl.substring(index + 1))) {
					Toaster.show(YuchaiApp.getApp(), R.string.error_file_not_found);
					return;
				}
				// The last path segment is URL-decoded and reduced to its final name component, so
				// a%2Fb.doc decodes to a/b.doc and becomes b.doc. Empty, . and .. names are
				// rejected next.
				final String decodedName = URLDecoder.decode(fileUrl.substring(index + 1)).replace("~$iginal.doc, ", "");
				final String fileName = new File(decodedName).getName();
				if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
					Toaster.show(YuchaiApp.getApp(), R.string.error_file_not_found);
					return;
				}
				// The download starts only after storage permission is granted. The returned
				// callback receives the permission result in onRequestPermissionsResult.
				mReCall =
						PermissionUtils.requestWriteExternalStorage(WorkFlowDetailFragment.this,
								new PermissionUtils.CallBack() {
									@Override public void onCall() {
										DownloadHelper downloadHelper = new DownloadHelper(getActivity());
										downloadHelper.setFileName(fileName)
												.setCacheEnable(true)
												.setUrl(String.format("http://%2$s/%1$s", fileUrl_new,
														PrefUtils.getHost()))
												.setMessage(
														String.format(
												"确定下载 %s？",
														fileName.equals("original.doc") ?
																"正文" : fileName))
												.downloadForWorkFlow();
									}
								});
			}
		}

		@JavascriptInterface
		public void showTipBox(String message) {
			LogUtils.debug("[JsBridge]showTipBox :" + message);
			TimingProgressDialog.dismiss();
			// Tags are removed with a non-greedy pattern, so <b>Done</b> becomes Done. The dialog
			// is built on the web view's thread and only while the fragment is attached.
			final String tip = message.replaceAll("<.*?>", "");
			mWebView.post(new Runnable() {
				@Override public void run() {
					if (isAdded() && !specialHandle(tip)) {
						new AlertDialog.Builder(getActivity()).setMessage(tip)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				}
			});
		}

		@JavascriptInterface
		public void onRemind(final String text,boolean editable) {
			// Posts the remind text and whether it may be edited as bus event 1016.
			LogUtils.debug("[JsBridge]onRemind :" + text);
			Bundle data = new Bundle();
			data.putString("remind_text", text);
			data.putBoolean("remind_editable", editable);
			BusProvider.getInstance().post(new BusProvider.BusEvent(1016, data));
		}

		@JavascriptInterface public void onNotSupport() {
			// Shows the not-supported message for six seconds, then closes the activity.
			Toaster.showLong(YuchaiApp.getApp(), R.string.error_not_support, 6000L);
			getActivity().finish();
		}

		@JavascriptInterface public void onYunPanUpload(String tableId, String fileDbPath) {
			// The file database path is stored on the workflow object before it is passed to the
			// upload activity together with the table id.
			mWorkFlow.fileDbPath = fileDbPath;
			YunPanUploadActivity.startActivity(getContext(), mWorkFlow, tableId);
		}

		@JavascriptInterface public void onInterrupted() {
			isInterrupted = true;
		}
	}

	class WorkFlowWebViewClient extends CustomWebViewClient {

		/**
		 * After the main page loads, the workflowCopy.js asset is injected. 500 ms later the page
		 * is revealed and the loading flag set, giving the script time to run.
		 */
		@Override public void onMainPageFinished(WebView view, String url) {
			super.onMainPageFinished(view, url);
			mWebView.loadJsFromAssets("workflowCopy.js");
			mWebView.postDelayed(new Runnable() {
				@Override public void run() {
					mProgressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					isLoadingFinished = true;
				}
			}, JS_LOAD_INTERVAL);
		}

		final long JS_LOAD_INTERVAL = 500;

		@Override public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * File-info requests are reported as event 1017 with outputformat=json removed from the
		 * URL. They are still loaded normally through the parent client.
		 */
		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (url.contains("vws_FileInfo")) {
				Bundle data = new Bundle();
				data.putString("url", url.replace("outputformat=json", ""));
				BusProvider.getInstance().post(new BusProvider.BusEvent(1017,
						data));
			}
			return super.shouldInterceptRequest(view, url);
		}
	}
}
