package cc.cloudist.yuchaioa.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

/**
 * Binds the progress bar, pager and tab strip by id. This must happen before parseResponse, which
 * uses all three. reset nulls them again.
 */
public class WorkFlowSubmitActivity$$ViewInjector<T extends WorkFlowSubmitActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = (ProgressBar) finder.castView(view, R.id.progress, "field 'mProgress'");
        view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, R.id.tab_strip, "field 'mTabStrip'");
        target.mTabStrip = (PagerSlidingTabStrip) finder.castView(view, R.id.tab_strip, "field 'mTabStrip'");
    }

    @Override
    public void reset(T target) {
        target.mProgress = null;
        target.mViewPager = null;
        target.mTabStrip = null;
    }
}
