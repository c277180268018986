/*
 * Binds MailActivity's pager and tab strip by id, casting each view to its field's type; reset
 * clears both fields so the activity keeps no view references after unbinding.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cc.cloudist.yuchaioa.R;

public class MailActivity$$ViewInjector<T extends MailActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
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
