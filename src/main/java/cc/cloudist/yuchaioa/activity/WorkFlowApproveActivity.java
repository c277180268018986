/*
 * Hosts the approval screen for one workflow. It reads the WorkFlow parcel stored under
 * "workflow", uses its title for the navbar and places a WorkFlowOpinionFragment, built with an
 * empty second argument, in content_container.
 */
package cc.cloudist.yuchaioa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.WorkFlowOpinionFragment;
import cc.cloudist.yuchaioa.model.WorkFlow;

/**
 * 流程审批, 区别于签收
 */
public class WorkFlowApproveActivity extends BaseActivity {
    private WorkFlow mWorkFlow;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkFlow = getIntent().getParcelableExtra("workflow");
        setNavbarTitle(mWorkFlow.title);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here rather than added a second time.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        } else {
            mFragment = WorkFlowOpinionFragment.newInstance(mWorkFlow, "");
            getSupportFragmentManager().beginTransaction().add(R.id.content_container, mFragment).commitAllowingStateLoss();
        }
    }
}
