/*
 * Binds WorkFlowSubmitActivity's progress bar, view pager and tab strip to their layout ids and
 * nulls them on reset. All three lookups are required, so binding fails if the layout lacks any,
 * before parseResponse uses them.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowSubmitActivity$$ViewInjector<T extends WorkFlowSubmitActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.tab_strip, "field 'mTabStrip'");
        target.mTabStrip = finder.castView(view, R.id.tab_strip, "field 'mTabStrip'");
    }

    @Override
    public void reset(T target) {
        target.mProgress = null;
        target.mViewPager = null;
        target.mTabStrip = null;
    }
}
