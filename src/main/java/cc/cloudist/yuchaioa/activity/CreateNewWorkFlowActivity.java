/*
 * Shows the workflow forms that can be started, chosen by the node stored in preferences, and
 * checks the auth token when opened. validate queues a token-check request whose only effect is a
 * redirect to login on AuthError. initNewWorkFlowList rebuilds the list in onCreate and again in
 * every onResume. A node chosen through the navbar icon's NodeActivity therefore shows up on
 * return, along with the refreshed title.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.NewWorkFlowAdapter;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class CreateNewWorkFlowActivity extends BaseActivity {

    ListView newflowlist;

    private FooterView mFooterView;
    NewWorkFlowAdapter newWorkFlowAdapter;

    ArrayList<NewWorkFlow> newflowlists = new ArrayList<NewWorkFlow>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // validate only queues a request; its callbacks run later, after the views and adapter
        // exist.
        validate();
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.new_workflow_list_layout);
        ButterKnife.inject(this);
        // The footer and adapter must exist before initNewWorkFlowList, which calls into both.
        mFooterView = new FooterView(this);
        mFooterView.showNone();
        // The footer is added before setAdapter, which older ListView versions require.
        newflowlist.addFooterView(mFooterView);
        newWorkFlowAdapter = new NewWorkFlowAdapter(this);
        initNewWorkFlowList();
        newflowlist.setAdapter(newWorkFlowAdapter);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CreateNewWorkFlowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNewWorkFlowList();
        setNavbarTitle("新建流程" + "--" + PrefUtils.getNodeShort(PrefUtils.getSNode()));
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle("新建流程"+ "--" + PrefUtils.getNodeShort(PrefUtils.getSNode()));
        ImageView imageView=new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_node);
        mNarbarMenuContainer.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NodeActivity.startActivity(CreateNewWorkFlowActivity.this);
            }
        });
    }

    /**
     * Rebuilds the list from scratch, so repeated calls never duplicate entries. Each of the two
     * known node ids yields exactly one entry, with the preference host put in place of %1$s in
     * its URL. Any other node leaves the list empty, and the footer shows the empty text.
     */
    public void initNewWorkFlowList(){
        newWorkFlowAdapter.clear();
        newflowlists.clear();
        if(PrefUtils.getSNode().equals("N_2C89B502B6BED1099D17D25B7AD74840")) {
            NewWorkFlow newflowBJ = new NewWorkFlow("股司-干部/员工请假审批流程", String.format("http://%1$s/ecp/N_2C89B502B6BED1099D17D25B7AD74840/gs_ygzzlc.nsf/fm_LeaveApprova_app?openform&wfid=C786D81A73EE138B4825789D002F8A71&flowtype=1", PrefUtils.getHost()));
            newflowlists.add(newflowBJ);
            mFooterView.showNone();
        } else if (PrefUtils.getSNode().equals("N_2CC59444E6713AC954F84309A073C45C")) {
            NewWorkFlow newflowJB = new NewWorkFlow("集司-集司员工请假流程", String.format("http://%1$s/ecp/N_2CC59444E6713AC954F84309A073C45C/js_gzlc_jtbb_rlzyb.nsf/fm_jsygqjliu?openform", PrefUtils.getHost()));
            newflowlists.add(newflowJB);
            mFooterView.showNone();
        }
        else
        {
            mFooterView.showText(R.string.empty);
        }
        newWorkFlowAdapter.addAll(newflowlists);
    }
    public void validate() {
        // The response body is never read, and errors other than AuthError are ignored, so the
        // fixed list is shown whatever the outcome of the check.
        XRequest<WorkFlowList> request = getRequestManager().fetchWorkFlowList(0, 1, 20, new Response.Listener<WorkFlowList>() {
            @Override
            public void onResponse(WorkFlowList response) {
                //只用于确认AuthToken有效
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(CreateNewWorkFlowActivity.this);
                }
            }
        });
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Inner class pairing a display name with the form URL for one list entry.
     */
    public class NewWorkFlow {
        String workFlowName;
        String url;
        public NewWorkFlow(String workFlowName, String url) {
            this.workFlowName = workFlowName;
            this.url = url;
        }
        public String getUrl() {return url;}
        public String getWorkFlowName() { return workFlowName;}
    }
}
