/*
 * Binds the notification screen's pager and tab strip: inject finds view_pager and tab_strip in
 * the source, failing if either is absent, and casts them into mViewPager and mTabStrip; reset
 * nulls both fields again.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class NotficationActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.NotficationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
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
