/*
 * Inflates the workflow detail layout and prepares a dialog builder for the host activity. flag,
 * inTimes, autoSign and isLoadingFinished are static, so every instance of the class shares them.
 * onCreateView resets flag to "3" each time a view is created.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.CompatWebView;

public class WorkFlowNewFragment extends BaseFragment {

	CompatWebView mWebView;
	ProgressBar mProgressBar;

	View mApproveContainer;

	private static String flag = "3";
	private static int inTimes = 1;
	private static String autoSign = "0";
	public static boolean isLoadingFinished = false;
	private AlertDialog.Builder dialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		flag = "3";
		View view = inflater.inflate(R.layout.fragment_workflow_detail, container, false);
		// 以视图本身为注入目标，本类字段不会被赋值
		ButterKnife.inject(view);
		dialog = new AlertDialog.Builder(getActivity());
		return view;
	}
}
