/*
 * Mail screen showing five pages of mail fragments, one per position, in a pager with a tab strip
 * whose tabs are custom tab item views. When a page is selected, and once after the strip lays out
 * at start, the navbar title is set from that page's title and each tab is told whether it is
 * selected. The navbar also gets an edit icon that opens the compose screen.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.MailFragment;
import cc.cloudist.yuchaioa.view.MainTabItem;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

public class MailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @InjectView(R.id.tab_strip)
    PagerSlidingTabStrip mTabStrip;

    private MailPagerAdapter mPagerAdapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.view_pager_bottom_strip);
        ButterKnife.inject(this);

        mPagerAdapter = new MailPagerAdapter(getSupportFragmentManager(), this);
        // Keeping as many offscreen pages as there are pages (5) means each page fragment stays
        // alive once created, so switching tabs does not rebuild any of them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setAdapter(mPagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);

        // Apply the initial tab state once the strip has laid out its tabs
        mTabStrip.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(mViewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        ImageView editIcon = new ImageView(this);
        editIcon.setImageResource(R.mipmap.ic_mail_edit);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailEditActivity.startActivity(MailActivity.this);
            }
        });
        addNavbarMenuItem(editIcon);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        setNavbarTitle(mPagerAdapter.getPageTitle(position));

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // The cast holds because getPageView inflates every tab as a MainTabItem; the loop
            // visits all tabs, so exactly one is marked selected.
            MainTabItem item = (MainTabItem) mTabStrip.getTabView(i);
            if (position == i) {
                item.onPageSelected();
            } else {
                item.onPageNotSelected();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class MailPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {

        Context mContext;

        public MailPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its own fragment built from its index; FragmentPagerAdapter calls
            // this only when that page's fragment does not exist yet.
            return MailFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the mail_type string array, which must hold at least five entries
            // or indexing the last pages throws.
            String[] titles = getResources().getStringArray(R.array.mail_type);
            return titles[position];
        }

        @Override
        public View getPageView(int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // The layout is inflated against the pager only for its layout parameters and is not
            // attached; the layout root must be a MainTabItem for the cast to succeed.
            MainTabItem mainTabItem = (MainTabItem) layoutInflater.inflate(R.layout.view_mail_tab_item, mViewPager, false);
            mainTabItem.setTitle(getPageTitle(position).toString());
            return mainTabItem;
        }
    }
}
