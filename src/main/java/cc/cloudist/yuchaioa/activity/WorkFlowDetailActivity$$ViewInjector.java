/*
 * Binds WorkFlowDetailActivity's view pager, tab strip and approval container to their layout
 * views by id, and clears those three fields again on reset. Each lookup is required, so a layout
 * that lacks one of the ids makes binding fail instead of leaving a null field.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowDetailActivity$$ViewInjector<T extends WorkFlowDetailActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.tab_strip, "field 'mTabStrip'");
        target.mTabStrip = finder.castView(view, R.id.tab_strip, "field 'mTabStrip'");
        view = finder.findRequiredView(source, R.id.approve_container, "field 'mApproveContainer'");
        target.mApproveContainer = view;
    }

    @Override
    public void reset(T target) {
        target.mViewPager = null;
        target.mTabStrip = null;
        target.mApproveContainer = null;
    }
}
