/*
 * Binds WorkFlowActivity's pager and tab strip from the layout by id. inject looks up each
 * required view and casts it to the field's type, failing with the quoted field name if the view
 * is missing. reset nulls both fields again.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.WorkFlowActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_strip, "field 'mTabStrip'");
    target.mTabStrip = finder.castView(view, R.id.tab_strip, "field 'mTabStrip'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mTabStrip = null;
  }
}
