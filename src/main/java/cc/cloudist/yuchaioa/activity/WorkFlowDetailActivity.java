/*
 * Shows one workflow item as five swipeable pages under a tab strip, each page a fragment built
 * from the same WorkFlow. The toolbar icon depends on the selected page and on whether an aid can
 * be found for the item. The item arrives as a parcelable intent extra. onCreate builds the pager,
 * then posts a runnable that sets the toolbar for page 0 and adds an opinion fragment into a
 * hidden container. Page changes go through switchTabMode, the submit and show icons open the
 * container through switchApproveMode, and back closes it again; the activity stays registered
 * with BusProvider until onDestroy.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.fragment.WorkFlowDetailFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowFileFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowMoreFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowOpinionFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowRemindFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowTransmitFragment;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.NoScrollViewPager;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

public class WorkFlowDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTabClickListener {

    NoScrollViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;
    View mApproveContainer;

    private WorkFlowDetailPagerAdapter mPagerAdapter;
    private WorkFlow mWorkFlow;

    //存放辅助变量
    String tempAid = "";

    /**
     * Toolbar icons are created lazily, submit and show together in initMenuSubmit and transmit in
     * initMenuTransmit, and each is reused whenever switchTabMode adds it again.
     */
    private ImageView mMenuSubmit;
    private ImageView mMenuShow;
    private ImageView mMenuTransmit;

    private int mIndexType = 0;

    /**
     * True while the opinion container is visible; onBackPressed checks it to close the container
     * instead of leaving.
     */
    boolean approveMode = false;
    /**
     * Intent extra where the value "1" opens the opinion container as soon as the screen starts;
     * it stays null when the extra is absent, which the "1".equals check tolerates.
     */
    private String autoSign2 = "";
    /**
     * Launches the detail screen for item and then stores the item's node under the "S_UserNode"
     * preference.
     */
    public static void startActivity(Context context, WorkFlow item, int indexType){
        Intent intent = new Intent(context, WorkFlowDetailActivity.class);
        intent.putExtra("workflow", item);
        intent.putExtra("index_type", indexType);
        context.startActivity(intent);
        refreshNode(item);
    }
    /**
     * Same as startActivity but also passes autoSign2, so a caller can have the opinion container
     * opened on arrival.
     */
    public static void startActivityNew(Context context, WorkFlow item, int indexType, String autoSign2){
        Intent intent = new Intent(context, WorkFlowDetailActivity.class);
        intent.putExtra("workflow", item);
        intent.putExtra("index_type", indexType);
        intent.putExtra("autoSign2", autoSign2);
        context.startActivity(intent);
        refreshNode(item);
    }
    /**
     * Writes the item's node app-wide under "S_UserNode"; both launch helpers call it, so the
     * stored value follows the most recently opened item.
     */
    public static void refreshNode(WorkFlow item){
        PrefUtils.saveStringData(YuchaiApp.getApp(), "S_UserNode", item.getNode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoSign2 = getIntent().getStringExtra("autoSign2");
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_workflow_detail);
        ButterKnife.inject(this);

        BusProvider.getInstance().register(this);

        // A "workflow" extra is required: mWorkFlow is dereferenced on the next line for the
        // title, so launching without one throws.
        mWorkFlow = getIntent().getParcelableExtra("workflow");
        mIndexType = getIntent().getIntExtra("index_type", 0);
        setNavbarTitle(mWorkFlow.title);
        mPagerAdapter = new WorkFlowDetailPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setNoScroll(false);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps all five page fragments alive, so swiping never
        // rebuilds them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabStrip.setViewPager(mViewPager);
        // Swipes reach onPageSelected through this listener and tab clicks through onTabClick.
        mTabStrip.setOnPageChangeListener(this);
        mTabStrip.setOnTabClickListener(this);
        // Runs after onCreate returns. switchTabMode(0) must come first because it fills tempAid,
        // and the opinion fragment receives whatever value tempAid holds at that moment.
        mTabStrip.post(new Runnable() {
            @Override
            public void run() {
                switchTabMode(0);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.approve_container, WorkFlowOpinionFragment.newInstance(mWorkFlow, tempAid))
                        .commitAllowingStateLoss();

                // Only an exact "1" opens the container; any other value or none keeps tab mode.
                if("1".equals(autoSign2)){
                    switchApproveMode();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the container open, back only closes it and rebuilds the toolbar as for page 0,
        // whatever page is showing; otherwise the default back handling runs.
        if (approveMode){
            switchTabMode(0);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves approve mode, hides the opinion container and rebuilds the toolbar for index. Index
     * 3, the transmit page in the adapter, gets the transmit icon; any other index gets the submit
     * icon when tempAid is non-empty and the show icon when it is empty.
     */
    void switchTabMode(int index) {
        approveMode = false;
        mApproveContainer.setVisibility(View.GONE);
        mNarbarMenuContainer.removeAllViews();
        if (index == 3){
            // 转办
            if (mMenuTransmit == null){
                initMenuTransmit();
            }
            mNarbarMenuContainer.addView(mMenuTransmit);
        }else {
            // 审批、显示意见
            if (mMenuSubmit == null){
                initMenuSubmit();
            }

            // An empty aid on the item is looked up in WorkFlowFragment.mPendingWorkList by
            // matching cid, and the last match wins; with no match tempAid keeps its earlier
            // value, which starts as "". Example: item aid "" and cid "c1", with a list entry of
            // cid "c1" and aid "a9", gives tempAid "a9" and the submit icon.
            if ("".equals(mWorkFlow.getAid())){
                //获取Aid
                //根据Cid来
                for(WorkFlow workFlow : WorkFlowFragment.mPendingWorkList){
                    if (workFlow.getCid().equals(mWorkFlow.getCid())){
                        tempAid = workFlow.getAid();
                    }
                }
            }else {
                tempAid = mWorkFlow.getAid();
            }

            if ("".equals(tempAid)){
                mNarbarMenuContainer.addView(mMenuShow);
            }else {
                mNarbarMenuContainer.addView(mMenuSubmit);
            }
        }
    }

    /**
     * Shows the opinion container and empties the toolbar so no icon shows while it is open;
     * switchTabMode reverses both.
     */
    void switchApproveMode() {
        approveMode = true;
        mNarbarMenuContainer.removeAllViews();
        mApproveContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds both the submit and the show icon, which is why switchTabMode checks only mMenuSubmit
     * for null before using either. Both open the opinion container and differ only in image.
     */
    private void initMenuSubmit() {
        mMenuSubmit = new ImageView(this);
        mMenuSubmit.setImageResource(R.mipmap.ic_workflow_approve);
        mMenuSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchApproveMode();
            }
        });

        mMenuShow = new ImageView(this);
        mMenuShow.setImageResource(R.mipmap.ic_workflow_show);
        mMenuShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchApproveMode();
            }
        });
    }

    /**
     * The transmit icon changes no mode itself; it posts event 1013 with a null payload on
     * BusProvider for whichever subscriber handles it.
     */
    private void initMenuTransmit() {
        mMenuTransmit = new ImageView(this);
        mMenuTransmit.setImageResource(R.mipmap.ic_workflow_transmit);
        mMenuTransmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new BusProvider.BusEvent(1013, null));
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Reached by swipes and, through onTabClick, by tab clicks: rebuilds the toolbar for page
        // i, then marks only tab i as activated.
        switchTabMode(i);
        for (int j = 0; j < mPagerAdapter.getCount(); j++) {
            View item = mTabStrip.getTabView(j);
            if (i == j) {
                item.setActivated(true);
            } else {
                item.setActivated(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabClick(View view, int i) {
        onPageSelected(i);
    }

    /**
     * Receives BusProvider events after the register call in onCreate; event 1014 is matched but
     * nothing is done for it, and other ids fall through.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        switch (event.eventId) {
            case 1014:
                break;
        }
    }

    /**
     * Supplies a fixed set of five pages plus a custom tab view per page for the tab strip.
     */
    private class WorkFlowDetailPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider{

        Context mContext;

        public WorkFlowDetailPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 4 return null; getCount keeps the pager inside that range.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = WorkFlowDetailFragment.newInstance(mWorkFlow);
                    break;
                case 1:
                    fragment = WorkFlowFileFragment.newInstance(mWorkFlow);
                    break;
                case 2:
                    fragment = WorkFlowRemindFragment.newInstance(mWorkFlow);
                    break;
                case 3:
                    fragment = WorkFlowTransmitFragment.newInstance(mWorkFlow);
                    break;
                case 4:
                    fragment = WorkFlowMoreFragment.newInstance(mWorkFlow);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public View getPageView(int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // mViewPager supplies only layout parameters; with attachToRoot false the caller
            // attaches the view.
            View tabItem = layoutInflater.inflate(R.layout.item_tab_workflow_detail, mViewPager, false);
            ((TextView)tabItem.findViewById(R.id.text)).setText(this.getPageTitle(i).toString());
            return tabItem;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are taken by position from the workflow_detail string array, so it needs at
            // least five entries or titles[position] throws.
            String[] titles = getResources().getStringArray(R.array.workflow_detail);
            return titles[position];
        }
    }


}
