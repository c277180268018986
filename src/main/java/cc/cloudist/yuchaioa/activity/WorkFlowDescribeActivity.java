/*
 * Shows the details of one workflow in two chained network steps. fetchDetail loads the workflow's
 * document page from its host and reads the value named Swf_WfID from the body into mWfId. Only
 * then does fetchDescribe ask the request manager for the structured details, fill the header text
 * views and list adapter, and reveal the scroll view. The progress bar shows during both steps. On
 * a failure in either step a toast appears, the bar hides and the content stays hidden.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowDescribe;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.GeneralRequest;
import cc.cloudist.yuchaioa.network.HttpResponse;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.AutoHeightListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;

/**
 * 查看流程详情.
 */
public class WorkFlowDescribeActivity extends BaseActivity {

    ScrollView mScrollView;
    ProgressBar mProgressBar;

    TextView mTitle;

    TextView mType;

    TextView mCreateTime;

    TextView mModifyTime;

    AutoHeightListView mListView;

    /**
     * The WorkFlow must be stored under "workflow", the key that onCreate reads back.
     */
    public static void startActivity(Context context, WorkFlow workflow) {
        Intent intent = new Intent(context, WorkFlowDescribeActivity.class);
        intent.putExtra("workflow", workflow);
        context.startActivity(intent);
    }

    AItemAdapter mAdapter;

    private WorkFlow mWorkFlow;

    /**
     * Filled by fetchDetail's response and read by fetchDescribe, so fetchDescribe must not run
     * before that response arrives.
     */
    String mWfId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewLayoutResource(R.layout.activity_workflow_describe);
        ButterKnife.inject(this);

        // Required: fetchDetail dereferences it straight away.
        mWorkFlow = getIntent().getParcelableExtra("workflow");

        // Stays hidden until fetchDescribe's response has filled the views, so half-filled content
        // never shows.
        mScrollView.setVisibility(View.GONE);

        fetchDetail();
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_workflow_describe);
    }

    // 获取WfId
    private void fetchDetail() {
        mProgressBar.setVisibility(View.VISIBLE);
        String url = String.format("http://%1$s/%2$s/S_vws_All/%3$s?opendocument&aid=%4$s",
                mWorkFlow.getHost(),
                mWorkFlow.getNsf(),
                URLEncoder.encode("^" + mWorkFlow.getCid()),
                mWorkFlow.getAid());
        GeneralRequest request = new GeneralRequest(Request.Method.GET, url, new Response.Listener<HttpResponse>() {
            @Override
            public void onResponse(HttpResponse response) {
                // fetchDescribe is then called with whatever value this lookup returned.
                mWfId = Utils.getJSVar(response.body, "Swf_WfID");
                LogUtils.debug(mWfId);

                fetchDescribe();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress bar is hidden; the scroll view stays gone and
                // nothing retries the request.
                Toaster.show(YuchaiApp.getApp(), ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error));
                mProgressBar.setVisibility(View.GONE);
            }
        });

        addRequest(request);
    }



    private void fetchDescribe() {
        // Uses the same host as the first step, together with the id that step produced.
        XRequest<WorkFlowDescribe> request = getRequestManager().fetchWorkFlowDescribe(mWorkFlow.getHost(), mWfId, new Response.Listener<WorkFlowDescribe>() {
            @Override
            public void onResponse(WorkFlowDescribe workFlowDescribe) {
                mTitle.setText(workFlowDescribe.name);
                mType.setText(workFlowDescribe.type);
                mCreateTime.setText(workFlowDescribe.startTime);
                mModifyTime.setText(workFlowDescribe.modifyTime);
                mProgressBar.setVisibility(View.GONE);

                // A fresh adapter is built for each response and filled with the returned item
                // list before it is attached.
                mAdapter = new AItemAdapter(WorkFlowDescribeActivity.this);
                mAdapter.addAll(workFlowDescribe.itemList);
                mListView.setAdapter(mAdapter);

                mScrollView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(YuchaiApp.getApp(), ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error));
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Tagging with the activity lets Volley cancel this request together with others that
        // carry the same tag.
        request.setTag(this);
        addRequest(request);
    }

    class AItemAdapter extends BaseArrayAdapter<WorkFlowDescribe.AItem> {

        public AItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(WorkFlowDescribe.AItem item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_workflow_aitem, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.aname.setText(item.aname);
            holder.nexta.setText(item.nexta);

            return convertView;
        }

        /**
         * Holds a row's two text views, which ButterKnife binds in the constructor.
         */
        class ViewHolder {
            TextView aname;

            TextView nexta;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

}
