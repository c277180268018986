/*
 * Lets the user pick cloud-drive files on two pages and submit the picked set to the server in one
 * request. startActivity puts a workflow and table id into the intent, and onCreate reads them
 * back and builds a two-page adapter whose fragments get those extras plus their page index. add,
 * contains and remove keep mSelectedFileSet, and onSelectStateChanged shows its size on the bottom
 * bar. Tapping the bar posts the whole set as JSON; mUploading blocks resends until a failure
 * clears it, and a successful reply posts a bus event and closes the screen.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.BaseCachedStatePagerAdapter;
import cc.cloudist.yuchaioa.fragment.YunPanSelectFragment;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.YunPanFile;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.GeneralRequest;
import cc.cloudist.yuchaioa.network.HttpResponse;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.ICache;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.NoScrollViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunPanUploadActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		ICache<YunPanFile> {
	/**
	 * Also used by onBackPressed to reach the fragment of the current page.
	 */
	YunPanPagerAdapter mAdapter;
	@InjectView(R.id.view_pager)
	NoScrollViewPager mViewPager;
	@InjectView(R.id.share_folder)
	TextView mShareFolder;
	@InjectView(R.id.online_folder)
	TextView mOnlineFolder;
	@InjectView(R.id.selected_text)
	TextView mSelectedText;
	@InjectView(R.id.bottom_selected)
	RelativeLayout mBottomSelected;

	/**
	 * Hash-based, so adding a file already present changes nothing and add returns false; this
	 * depends on equals and hashCode of YunPanFile.
	 */
	public HashSet<YunPanFile> mSelectedFileSet = new HashSet<>();

	private WorkFlow mWorkFlow;
	private String mTableId;
	/**
	 * True while the upload request is pending, so another tap on the bar sends nothing.
	 */
	private boolean mUploading;

	/**
	 * The keys "workflow" and "table_id" must match what onCreate reads; no new-task flag is set,
	 * so context should be an Activity.
	 */
	public static void startActivity(Context context, WorkFlow workflow, String tableId) {
		Intent intent = new Intent(context, YunPanUploadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("workflow", workflow);
		bundle.putString("table_id", tableId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewLayoutResource(R.layout.activity_yunpan_upload);

		showNavbar(false);

		// Must follow setting the content view so the ids exist, and precede any use of the
		// injected fields below.
		ButterKnife.inject(this);

		// Assumes launch through startActivity; without extras getExtras returns null and this
		// line throws.
		mWorkFlow = getIntent().getExtras().getParcelable("workflow");
		mTableId = getIntent().getExtras().getString("table_id");
		mAdapter = new YunPanPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);

		// Deferred until the pager is attached. onPageSelected is called directly because
		// selecting the page already shown reports no change, and the tab highlight would
		// otherwise stay unset.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(0);
				onPageSelected(0);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 exist (getCount is 2); any other value leaves both tabs as they
		// were.
		switch (position) {
			case 0:
				mShareFolder.setActivated(true);
				mOnlineFolder.setActivated(false);
				break;
			case 1:
				mShareFolder.setActivated(false);
				mOnlineFolder.setActivated(true);
				break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@OnClick(R.id.action_back)
	public void onClickCancel()
	{
		finish();
	}

	@OnClick(R.id.share_folder)
	public void onClickShareFolder()
	{
		// If the page actually changes, the listener also calls onPageSelected, so it may run
		// twice; that is harmless because it only sets the same flags.
		mViewPager.setCurrentItem(0);
		onPageSelected(0);
	}

	@OnClick(R.id.online_folder)
	public void onClickOnlineFolder()
	{
		mViewPager.setCurrentItem(1);
		onPageSelected(1);
	}

	/**
	 * Example: with 3 files selected the bar turns app_blue and shows the yunpan_upload_files text
	 * formatted with 3; with none it turns white_blue and shows the empty text.
	 */
	public void onSelectStateChanged()
	{
		if (mSelectedFileSet.isEmpty()) {
			mBottomSelected.setBackgroundColor(getResources().getColor(R.color.white_blue));
			mSelectedText.setText(R.string.yunpan_upload_empty);
		} else {
			mBottomSelected.setBackgroundColor(getResources().getColor(R.color.app_blue));
			mSelectedText.setText(getString(R.string.yunpan_upload_files, mSelectedFileSet.size()));
		}
	}

	@OnClick(R.id.bottom_selected)
	public void onClickBottomSelected()
	{
		// With nothing selected, or while an upload is pending, the bar does nothing and no
		// request is sent.
		if (!mSelectedFileSet.isEmpty() && !mUploading) {
			mUploading = true;
			requestUploadFileStatus();
		}
	}

	/**
	 * The three ICache methods delegate straight to mSelectedFileSet and do not refresh the bar
	 * themselves.
	 */
	@Override
	public boolean contains(YunPanFile item) {
		return mSelectedFileSet.contains(item);
	}

	@Override
	public boolean add(YunPanFile item) {
		return mSelectedFileSet.add(item);
	}

	@Override
	public boolean remove(YunPanFile item) {
		return mSelectedFileSet.remove(item);
	}

	private void requestUploadFileStatus()
	{
		// The server comes from the workflow's host; the selection travels in the POST parameter
		// built further down, not in this query string.
		String url = String.format("http://%1$s/ecp/sys/twi_allconfig.nsf/ag_yunpanToYunpan?openagent&",
				mWorkFlow.getHost());

		GeneralRequest request = new GeneralRequest(Request.Method.POST,url, new Response.Listener<HttpResponse>() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				// A body without the fixed marker text takes the success branch; a body containing
				// it shows the failure toast and clears mUploading so the user can retry.
				if (!httpResponse.body.contains("已执行完代理")) {
					Bundle bundle = new Bundle();
					// The trimmed reply body, the table id and the file database path go to
					// whoever handles the bus event.
					bundle.putString("upload_result", httpResponse.body.trim());
					bundle.putString("table_id", mTableId);
					bundle.putString("file_db_path", mWorkFlow.fileDbPath);
					// 1018: upload finished event
					BusProvider.getInstance().post(new BusProvider.BusEvent(1018, bundle));

					Toaster.show(YunPanUploadActivity.this, R.string.msg_uplaod_success);
					// mUploading is left true here, so no second request can start before the
					// screen closes.
					finish();
				}
				else {
					Toaster.show(YunPanUploadActivity.this, R.string.error_upload_failed);
					mUploading = false;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network or HTTP error also clears the flag, allowing another tap to resend.
				mUploading = false;
				Toaster.show(YunPanUploadActivity.this, ErrorHandler.getErrorMsg(YunPanUploadActivity.this, volleyError));
			}
		});

		// Shape sent, for example: {"dbname": path, "mark": cid, "tableId": id, "files":
		// [{"fileName", "fileMd5", "fileSize", "version"}, ...]}, one file object per selected
		// file in set iteration order.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dbname", mWorkFlow.fileDbPath);
			jsonObject.put("mark", mWorkFlow.getCid());
			jsonObject.put("tableId", mTableId);

			JSONArray files = new JSONArray();
			JSONObject object;
			for (YunPanFile file : mSelectedFileSet) {
				object = new JSONObject();
				object.put("fileName", file.fileName);
				object.put("fileMd5", file.md5);
				object.put("fileSize", file.fileSize);
				// A null or empty version is sent as the literal string "undefined".
				object.put("version", TextUtils.isEmpty(file.version) ? "undefined" : file.version);
				files.put(object);
			}

			jsonObject.put("files", files);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The one-argument URLEncoder.encode uses the platform default charset.
		request.param("returnJson", URLEncoder.encode(jsonObject.toString()));
		// Tagged with this activity, which is the key Volley's cancelAll(tag) matches on.
		request.setTag(this);
		addRequest(request);
	}


	@Override
	public void onBackPressed() {
		// The current page's fragment gets the back press first; only when there is none, or it
		// returns false, does the activity's default back handling run.
		YunPanSelectFragment fragment = (YunPanSelectFragment) mAdapter.getFragmentAt(mViewPager.getCurrentItem());
		if (fragment == null || !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	class YunPanPagerAdapter extends BaseCachedStatePagerAdapter {
		public YunPanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the launch extras plus index_type set to its position, 0 or 1.
			Bundle bundle = getIntent().getExtras();
			bundle.putInt("index_type", position);
			return YunPanSelectFragment.newInstance(bundle);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String[] titles = getResources().getStringArray(R.array.yunpan_upload);
			// The yunpan_upload array needs at least two entries, or position 1 is out of bounds.
			return titles[position];
		}
	}
}
