/*
 * Hosts three workflow list pages in a ViewPager with an icon tab strip, and rebuilds the navbar
 * to match the page on screen. The inner adapter supplies one WorkFlowFragment per page and a
 * MainTabItem view per tab. onPageSelected stores the page in position, restyles every tab and
 * calls changeSelected. onResume calls changeSelected again for the stored page. startActivity
 * passes no autoSign extra, so the check in getItem sees null, and "1".equals(null) is false.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.WorkFlowFragment;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.MainTabItem;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

/**
 * 工作流
 */
public class WorkFlowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    ViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;
    private WorkFlowPagerAdapter mPagerAdapter;
    /**
     * Last page reported to onPageSelected, starting at 0; onResume reads it to rebuild the
     * navbar.
     */
    public int position = 0;
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WorkFlowActivity.class);
        context.startActivity(intent);
    }

    /**
     * getItem reads autoSign from this activity's intent. When it is "1", page 0 opens as the
     * sign-in view; the other pages stay as they are.
     */
    public static void startActivityNew(Context context, String autoSign) {
        Intent intent = new Intent(context, WorkFlowActivity.class);
        intent.putExtra("autoSign", autoSign);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_workflow);
        ButterKnife.inject(this);
        mPagerAdapter = new WorkFlowPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // An offscreen limit equal to the page count (3) keeps every page's fragment alive while
        // the user swipes between them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);
        // Posted so the first onPageSelected runs after the current pass, because ViewPager does
        // not report its starting page to the listener; this call styles the tabs and navbar for
        // that page.
        mTabStrip.post(new Runnable() {

            @Override
            public void run() {
                onPageSelected(mViewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onBackPressed() {
        IndexActivity.startActivity(this);
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        // Only the initial icon: changeSelected clears the container and adds its own icons for
        // pages 0 to 2.
        ImageView searchView = new ImageView(this);
        searchView.setImageResource(R.mipmap.ic_workflow_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index of the page on screen at click time, not at creation time.
                WorkFlowSearchActivity.startActivity(WorkFlowActivity.this, mViewPager.getCurrentItem());
            }
        });
        mNarbarMenuContainer.addView(searchView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the navbar for the stored page whenever the activity returns to the front, so
        // for pages 1 and 2 the title is read again from PrefUtils.
        if(position != 3){
            changeSelected(
                    position);
        }
    }

    /**
     * Pages 1 and 2 get a node-based title plus a node icon, a 20-pixel TextView spacer and a
     * search icon, added in that order. Page 0 gets a fixed title and a search icon only. Both
     * branches clear the container first, so icons never pile up across calls. Any other index
     * only sets the adapter's title and leaves the existing icons in place.
     */
    public void changeSelected(int position){
        if(position == 1 || position == 2){
            mNarbarMenuContainer.removeAllViews();
            setNavbarTitle(PrefUtils.getNodeShort(PrefUtils.getSNode()));
            ImageView nodeView = new ImageView(this);
            nodeView.setImageResource(R.mipmap.ic_node);
            nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NodeActivity.startActivity(WorkFlowActivity.this);
                }
            });
            ImageView searchView = new ImageView(this);
            searchView.setImageResource(R.mipmap.ic_workflow_search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkFlowSearchActivity.startActivity(WorkFlowActivity.this, mViewPager.getCurrentItem());
                }
            });
            TextView textView = new TextView(this);
            textView.setWidth(20);
            mNarbarMenuContainer.addView(nodeView);
            mNarbarMenuContainer.addView(textView);
            mNarbarMenuContainer.addView(searchView);
        }else if (position == 0){
            mNarbarMenuContainer.removeAllViews();
            setNavbarTitle("\u7edf\u4e00\u5f85\u529e");
            ImageView searchView = new ImageView(this);
            searchView.setImageResource(R.mipmap.ic_workflow_search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkFlowSearchActivity.startActivity(WorkFlowActivity.this, mViewPager.getCurrentItem());
                }
            });
            mNarbarMenuContainer.addView(searchView);
        }else {
            setNavbarTitle(mPagerAdapter.getPageTitle(position));
        }
    }
    @Override
    public void onPageSelected(int position) {
        this.position = position;
        changeSelected(position);
        // The cast to MainTabItem holds because getPageView inflates each tab from
        // view_main_tab_item. The selected tab gets an empty dismiss callback, and every other tab
        // is told it is not selected.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            final MainTabItem iconTabView = (MainTabItem) mTabStrip.getTabView(i);
            if (position == i) {
                iconTabView.onPageSelected(new MainTabItem.CallBack() {
                    @Override
                    public void onIndicatorDismiss() {
                    }
                });
            } else {
                iconTabView.onPageNotSelected();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves tab views through ViewTabProvider and titles from the workflow_index_type string
     * array. getItem builds a new fragment on each call.
     */
    private class WorkFlowPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {
        Context mContext;

        public WorkFlowPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // When autoSign is "1", page 0 gets the sign flag; every other position keeps its own
            // view under its own title and icon.
            if (position == 0 && "1".equals(getIntent().getStringExtra("autoSign"))) {
                fragment = WorkFlowFragment.newInstance(0, "1"); //启动签收视图
            } else {
                fragment = WorkFlowFragment.newInstance(position, null);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages; getPageTitle and getPageView assume indices 0 to 2, so the
            // title array must hold at least three entries.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The array is read fresh on each call, and an index past its end throws.
            String[] titles = getResources().getStringArray(R.array.workflow_index_type);
            return titles[position];
        }

        @Override
        public View getPageView(int i) {
            // Inflated with no parent, so the layout attributes of the XML root element are not
            // applied.
            MainTabItem tabItem = (MainTabItem) LayoutInflater.from(mContext)
                    .inflate(R.layout.view_main_tab_item, null);
            tabItem.setTitle(getPageTitle(i).toString());
            // An index outside 0 to 2 keeps the layout's default icon.
            switch (i) {
                case 0:
                    tabItem.setIconRes(R.drawable.ic_tab_commission);
                    break;
                case 1:
                    tabItem.setIconRes(R.drawable.ic_tab_business);
                    break;
                case 2:
                    tabItem.setIconRes(R.drawable.ic_tab_agency);
                    break;
            }
            return tabItem;
        }
    }
}
