/*
 * Hosts the workflow search option fragment in content_container and titles the nav bar; the
 * launch helper passes the caller's current index as the "index_type" extra.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.WorkFlowSearchOptionFragment;

public class WorkFlowSearchActivity extends BaseActivity {

    WorkFlowSearchOptionFragment mOptionFragment;

    public static void startActivity(Context context, int currentIndex){
        Intent intent = new Intent(context, WorkFlowSearchActivity.class);
        intent.putExtra("index_type", currentIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager already holds the restored fragment, so it is
        // looked up rather than added again, which would put a second copy in the container.
        if (savedInstanceState != null){
            mOptionFragment = (WorkFlowSearchOptionFragment) getSupportFragmentManager().findFragmentById(R.id.content_container);
        }else {
            mOptionFragment = WorkFlowSearchOptionFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_container, mOptionFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_workflow_search);
    }
}
