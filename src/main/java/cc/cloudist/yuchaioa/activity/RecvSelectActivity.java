/*
 * Hosts the receiver picker fragment and returns its selection in one of two ways. The launchers
 * carry the preselected receivers and, in some cases, user_only and multiple flags.
 * startActivityForResult and startActivityForFragmentResultUserOnly leave out request_code, while
 * startForEventResult and startFromWeb set it. On confirm, a missing or zero code returns the
 * fragment's cached selection through setResult, and any other code posts it on the event bus
 * under that code. Back posts event 1002 with no bundle instead.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.RecvSelectFragment;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.BusProvider;

import java.util.ArrayList;

public class RecvSelectActivity extends BaseActivity {
    private RecvSelectFragment mFragment;

    /**
     * The caller receives the selection in onActivityResult under the extra "receivers".
     */
    public static void startActivityForResult(Activity activity, int requestCode, ArrayList<Receiver> receivers) {
        Intent intent = new Intent(activity, RecvSelectActivity.class);
        intent.putParcelableArrayListExtra("receivers", receivers);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Because the fragment starts the activity, the result goes to that fragment's
     * onActivityResult; user_only is always true here.
     */
    public static void startActivityForFragmentResultUserOnly(Fragment fragment, int requestCode, ArrayList<Receiver> receivers) {
        Intent intent = new Intent(fragment.getActivity(), RecvSelectActivity.class);
        intent.putParcelableArrayListExtra("receivers", receivers);
        intent.putExtra("user_only", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the activity without expecting a result; a nonzero requestCode makes confirm post the
     * selection as a bus event with that code.
     */
    public static void startForEventResult(int requestCode, Context context, ArrayList<Receiver> receivers) {
        Intent intent = new Intent(context, RecvSelectActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putParcelableArrayListExtra("receivers", receivers);
        context.startActivity(intent);
    }

    /**
     * 选择结果通过事件总线返回。
     *
     * @param requestCode  请求码
     * @param context      context
     * @param userOnly     only user
     * @param isMultiple   multi select
     * @param receiverList 选中的receiver
     */
    public static void startFromWeb(int requestCode, Context context, boolean userOnly, boolean isMultiple, ArrayList<Receiver> receiverList) {
        Intent intent = new Intent(context, RecvSelectActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("user_only", userOnly);
        intent.putExtra("multiple", isMultiple);
        intent.putParcelableArrayListExtra("receivers", receiverList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_staff_select);

        // After recreation the manager has already restored the fragment in the container, so it
        // is looked up rather than added a second time.
        if (savedInstanceState != null) {
            mFragment = (RecvSelectFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            mFragment = RecvSelectFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_select_recv);
        TextView textView = new TextView(getBaseContext());
        textView.setText(R.string.confirm);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to 0 when the extra was not set, which picks the setResult path.
                int requestCode = getIntent().getIntExtra("request_code", 0);
                if (requestCode == 0) {
                    Intent intent = new Intent();
                    // The fragment's cache is copied into a new ArrayList before it is put in the
                    // result.
                    intent.putExtra("receivers", new ArrayList<Receiver>(mFragment.getCache()));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("receivers", new ArrayList<>(mFragment.getCache()));
                    BusProvider.getInstance().post(new BusProvider.BusEvent(requestCode, bundle));
                    finish();
                }
            }
        });
        // The confirm label is appended to the navbar's menu container.
        mNarbarMenuContainer.addView(textView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super, so listeners learn the picker closed without a selection; confirm
        // calls finish directly and never sends this event.
        BusProvider.getInstance().post(new BusProvider.BusEvent(1002, null));
    }

}
