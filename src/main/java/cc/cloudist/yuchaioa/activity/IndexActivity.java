/*
 * Builds the main screen: a ViewPager whose page count comes from a string-array resource, tabs
 * drawn by a custom tab view, a nav bar with a settings button and no back button, and a version
 * check made once on creation. The home page opens the module screens and, on each resume, shows
 * the unread mail count and a pending workflow count summed over every node that Utils.getNodes
 * returns. Requests are tagged with their activity or fragment and queued through addRequest of
 * the base class.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.BaseFragment;
import cc.cloudist.yuchaioa.fragment.ContactsDepartFragment;
import cc.cloudist.yuchaioa.fragment.ContactsSearchFragment;
import cc.cloudist.yuchaioa.fragment.OutInfoFragment;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.Version;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.MainTabItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

/**
 * The main screen: the module entries with the unread mail and pending workflow counts, and the
 * pages that live on the main screen itself.
 */
public class IndexActivity extends BaseActivity {
    /**
     * A fetched versionCode above this value shows the new-version dialog, and an equal or lower
     * one shows nothing.
     */
    static final int VERSION_CODE = 158;

    ViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;

    /**
     * Brings a running main screen back to the front instead of stacking a new one.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, IndexActivity.class);
        // With both flags, any screens above an existing instance are finished and that instance
        // gets the intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since the lookups below find nothing before it exists.
        setContentViewLayoutResource(R.layout.activity_index);
        mViewPager = ButterKnife.findById(this, R.id.view_pager);
        mTabStrip = ButterKnife.findById(this, R.id.tab_strip);
        IndexPagerAdapter adapter = new IndexPagerAdapter(getSupportFragmentManager());
        // every page stays attached, so each one hears when it becomes the visible page
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        mViewPager.setAdapter(adapter);
        // The strip builds its tabs from the pager's adapter, so it is bound after setAdapter.
        mTabStrip.setViewPager(mViewPager);
        checkVersion();
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        // The main screen is the root, so it has no back button.
        mNavBarBack.setVisibility(View.GONE);
        setNavbarTitle(R.string.app_name);
        ImageView setting = new ImageView(this);
        setting.setImageResource(R.mipmap.ic_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.startActivity(IndexActivity.this);
            }
        });
        addNavbarMenuItem(setting);
    }

    private void checkVersion() {
        Request request = getRequestManager().getVersion(new Response.Listener<Version>() {
            @Override
            public void onResponse(Version version) {
                // For example, a fetched code of 160 against 158 shows the dialog with the fetched
                // versionName. isFinishing() is checked because the answer can arrive after the
                // screen is closing, and a dialog needs a live window.
                if (version.versionCode > VERSION_CODE && !isFinishing()) {
                    new AlertDialog.Builder(IndexActivity.this)
                            .setMessage(getString(R.string.new_version, version.versionName))
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        }, null);
        request.setTag(this);
        addRequest(request);
    }

    private class IndexPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {
        /**
         * Read when the adapter is built; the length of this array, not the switch below, decides
         * how many pages exist.
         */
        final String[] mTitles = getResources().getStringArray(R.array.index_pages);

        IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is the contact search, 2 the department contacts and 3 the outside
            // information, while 0 and any position past 3 get a HomeFragment.
            switch (position) {
                case 1:
                    return ContactsSearchFragment.newInstance(null);
                case 2:
                    return new ContactsDepartFragment();
                case 3:
                    return new OutInfoFragment();
                default:
                    return new HomeFragment();
            }
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public View getPageView(int position) {
            // The pager is passed only for layout params, with attachToRoot false, so the strip
            // adds the view itself.
            MainTabItem item = (MainTabItem) LayoutInflater.from(IndexActivity.this)
                    .inflate(R.layout.view_main_tab_item, mViewPager, false);
            item.setTitle(mTitles[position]);
            return item;
        }
    }

    /**
     * The module entries, with the counts fetched each time the page shows.
     */
    public static class HomeFragment extends BaseFragment implements View.OnClickListener {
        TextView mMailUnread;
        TextView mWorkFlowPending;
        int mPending;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_index_home, container, false);
            mMailUnread = ButterKnife.findById(view, R.id.mail_unread);
            mWorkFlowPending = ButterKnife.findById(view, R.id.workflow_pending);
            ViewGroup entries = ButterKnife.findById(view, R.id.entries);
            // Every direct child of the entries container gets the same listener, and onClick
            // routes by view id.
            for (int i = 0; i < entries.getChildCount(); i++) {
                entries.getChildAt(i).setOnClickListener(this);
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            fetchMailUnread();
            fetchWorkFlowPending();
        }

        @Override
        public void onClick(View v) {
            // A child whose id is not listed does nothing when tapped.
            switch (v.getId()) {
                case R.id.entry_mail: MailActivity.startActivity(getActivity()); break;
                case R.id.entry_notices: NotficationActivity.startActivity(getActivity()); break;
                case R.id.entry_workflow: WorkFlowActivity.startActivity(getActivity()); break;
                case R.id.entry_new_workflow: CreateNewWorkFlowActivity.startActivity(getActivity()); break;
                case R.id.entry_new_workflow_forms: startActivity(new Intent(getActivity(), WorkFlowNewActivity.class)); break;
                case R.id.entry_meetings: GetMeetingActivity.startActivity(getActivity()); break;
                default:
                    break;
            }
        }

        private void fetchMailUnread() {
            Request request = getRequestManager().fetchMailUnread(new Response.Listener<String>() {
                @Override
                public void onResponse(String count) {
                    mMailUnread.setText(count);
                }
            }, mErrorListener);
            request.setTag(this);
            addRequest(request);
        }

        private void fetchWorkFlowPending() {
            // The total starts again from zero on each resume, and each node's answer adds to it:
            // nodes answering 3 and 5 show 0, then 3 or 5, then 8.
            mPending = 0;
            mWorkFlowPending.setText("0");
            for (Receiver node : Utils.getNodes(getActivity())) {
                // In test mode every node is queried on one fixed host; otherwise the host comes
                // from the node's server.
                String host = Constants.ENV_DEV ? "oadev01.example" : Utils.getServerHost(node.txDominoServer);
                // The node id is sent with its first character removed.
                Request request = getRequestManager().fetchWorkFlowUnreadAllNode(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String count) {
                        mPending += Integer.parseInt(count);
                        mWorkFlowPending.setText(String.valueOf(mPending));
                    }
                }, mErrorListener, host, node.txID.substring(1));
                request.setTag(this);
                addRequest(request);
            }
        }

        private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an expired session acts, and only while the fragment is attached, since
                // getActivity() is null after it detaches. Any other failure leaves the last shown
                // count in place.
                if (isAdded() && error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getActivity());
                }
            }
        };
    }
}
