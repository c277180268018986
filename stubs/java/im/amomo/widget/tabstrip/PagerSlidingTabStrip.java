// Stand-in for the tab strip of the im.amomo widget library, which no package registry serves:
// a row of the pager adapter's own tab views, one per page, with only the members the app calls.
package im.amomo.widget.tabstrip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows one equal-width tab per page of a ViewPager whose adapter is a ViewTabProvider. A tap on
 * a tab turns the pager to that page; page changes go to the listener set here.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager mPager;
    private OnTabClickListener mTabClickListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs at once from the pager's adapter, so getTabView works right after.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        removeAllViews();
        ViewTabProvider provider = (ViewTabProvider) pager.getAdapter();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            final View tab = provider.getPageView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClick(tab, position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * The pager's page changes go to the listener (call after setViewPager, as the app does).
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    /**
     * The view getPageView gave for the position.
     */
    public View getTabView(int position) {
        return getChildAt(position);
    }

    public interface ViewTabProvider {
        View getPageView(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(View tab, int position);
    }
}
