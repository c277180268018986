/*
 * Offers buttons that each open a web form for starting a new workflow through
 * WebActivityToWorkFlowNew, passing a title and a URL built from the host in PrefUtils. On
 * creation it also sends one workflow list request whose only effect is to send the user to login
 * on an authentication error. Two buttons are found with findViewById and two are bound by
 * ButterKnife.inject, so the layout must hold all four ids before the listeners are set.
 */
package cc.cloudist.yuchaioa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class WorkFlowNewActivity extends BaseActivity {
    TextView js_outgoing_process;
    TextView js_leave_process;
    @Override
    public void onBackPressed(){
        IndexActivity.startActivity(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavbarTitle(R.string.tile_workflow_new);
        setContentViewLayoutResource(R.layout.activity_workflownew);
        ButterKnife.inject(this);
        // The request is only queued here and answers later, so the buttons below are wired
        // without waiting for it.
        validate();

       TextView outgoing = (TextView) findViewById(R.id.outgoing_process);
       outgoing.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // %1$s is replaced by PrefUtils.getHost(), read at click time, so a changed host
               // applies from the next click on.
               WebActivityToWorkFlowNew.startActivity(WorkFlowNewActivity.this,
                       "干部外出审批流程",
                       String.format("http://%1$s/ecp/N_2C89B502B6BED1099D17D25B7AD74840/gs_gzlc_rlzyb.nsf/fm_gbcchwcpxsplc20190811_app?openform", PrefUtils.getHost()));
           }
       });
        TextView leave = (TextView) findViewById(R.id.leave_process);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivityToWorkFlowNew.startActivity(WorkFlowNewActivity.this,
                        "中层及以上干部请假审批流程",
                        String.format("http://%1$s/ecp/N_2C89B502B6BED1099D17D25B7AD74840/gs_ygzzlc.nsf/fm_zcysgbqjsplc20160204_app?openform", PrefUtils.getHost()));
            }
        });
        js_outgoing_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivityToWorkFlowNew.startActivity(WorkFlowNewActivity.this,
                        "干部外出审批流程",
                        String.format("http://%1$s/ecp/N_2CC59444E6713AC954F84309A073C45C/js_gzlc_jtbb_rlzyb.nsf/fm_bbzcysgbzgszdliu?openform", PrefUtils.getHost()));
            }
        });
        js_leave_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivityToWorkFlowNew.startActivity(WorkFlowNewActivity.this,
                        "集司员工请假流程",
                        String.format("http://%1$s/ecp/N_2CC59444E6713AC954F84309A073C45C/js_gzlc_jtbb_rlzyb.nsf/fm_jsygqjliu?openform", PrefUtils.getHost()));
            }
        });
    }
    /**
     * Serves as a session check: the response body is ignored and only an AuthError triggers the
     * login redirect, while other errors are dropped.
     */
    public void validate() {
        XRequest<WorkFlowList> pendingRequest = getRequestManager().fetchWorkFlowList(0, 1, 20, new Response.Listener<WorkFlowList>() {
            @Override
            public void onResponse(WorkFlowList response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(WorkFlowNewActivity.this);
                }
            }
        });
        RequestManager.getInstance().addToRequestQueue(pendingRequest);
    }
}
