/*
 * Hosts two pages, posts and announcements, under a tab strip, with a nav bar that shows the
 * stored node's short name plus buttons to change node and to search. onCreate connects
 * NotficationPagerAdapter to the pager, the pager to PagerSlidingTabStrip, and the activity as
 * page listener, so onPageSelected keeps only the selected tab view activated. The adapter builds
 * both fragments and, as a ViewTabProvider, their custom tab views. onResume re-reads the node for
 * the title each time the screen returns.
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
import cc.cloudist.yuchaioa.fragment.AnnounceFragment;
import cc.cloudist.yuchaioa.fragment.PostsFragment;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.NoScrollViewPager;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

public class NotficationActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    NoScrollViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;

    private NotficationPagerAdapter mPagerAdapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NotficationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_notfication);
        ButterKnife.inject(this);

        mPagerAdapter=new NotficationPagerAdapter(getSupportFragmentManager());

        mViewPager.setNoScroll(false);
        mViewPager.setAdapter(mPagerAdapter);
        // The limit equals the page count, 2, so both fragments stay alive while the other page is
        // shown.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);

        // Posted so it runs after onCreate returns and the tab views exist. ViewPager fires no
        // selection event for its starting page, so tab 0 is activated here by hand.
        mTabStrip.post(new Runnable() {
            @Override
            public void run() {
                NotficationActivity.this.onPageSelected(0);
            }
        });
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(PrefUtils.getNodeShort(PrefUtils.getSNode()));

        ImageView search = new ImageView(this);
        ImageView node = new ImageView(this);

        search.setImageResource(R.mipmap.ic_workflow_search);
        node.setImageResource(R.mipmap.ic_node);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen follows the visible page: 0 opens the posts search, 1 the
                // announcement search, and any other index does nothing.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        PostsSearchActivity.startActivity(NotficationActivity.this);
                        break;
                    case 1:
                        AnnounceSearchActivity.startActivity(NotficationActivity.this);
                        break;
                }
            }
        });

        // A blank view 20 pixels wide, used as a gap between the node and search icons.
        TextView tv = new TextView(this);
        tv.setWidth(20);

        // Added left to right in this order: node icon, gap, search icon.
        mNarbarMenuContainer.addView(node);
        mNarbarMenuContainer.addView(tv);
        mNarbarMenuContainer.addView(search);


        node.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NodeActivity.startActivity(NotficationActivity.this);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        setNavbarTitle(PrefUtils.getNodeShort(PrefUtils.getSNode()));
    }

    @Override
    public void onPageSelected(int position) {
        // Walks every tab and activates only the one at position, e.g. position 1 leaves tab 0
        // inactive and tab 1 active.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            View view = mTabStrip.getTabView(i);

            if(position==i){
                view.setActivated(true);
            }else{
                view.setActivated(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class NotficationPagerAdapter extends FragmentPagerAdapter implements
            PagerSlidingTabStrip.ViewTabProvider {

        public NotficationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            // Page 0 is the posts list; every other position gets the announcements fragment.
            switch (position) {
                case 0: // Fragment # 0
                    fragment = PostsFragment.newInstance();
                    break;
                default: // Fragment # 1
                    fragment = AnnounceFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the page cases used in getItem, getPageTitle and the search click
            // handler.
            return 2;
        }

        @Override
        public View getPageView(int i) {
            LayoutInflater inflater = LayoutInflater.from(NotficationActivity.this);

            // The pager is passed as parent only for layout parameters; the false flag leaves
            // attaching the tab view to the caller.
            View view = inflater.inflate(R.layout.item_tab_workflow_detail, mViewPager, false);

            ((TextView) view.findViewById(R.id.text)).setText(getPageTitle(i).toString());

            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_posts);
                default:
                    return getString(R.string.title_anounce);
            }
        }
    }
}
