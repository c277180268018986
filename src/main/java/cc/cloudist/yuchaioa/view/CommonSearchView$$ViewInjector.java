/*
 * Binds the required search_text and cancel views of a CommonSearchView into mSearchText and
 * mCancel, and sets both back to null on reset.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

// Generated code from Butter Knife. Do not modify!
public class CommonSearchView$$ViewInjector<T extends CommonSearchView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails when its id is missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText'");
    target.mSearchText = finder.castView(view, R.id.search_text, "field 'mSearchText'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
  }

  @Override public void reset(T target) {
    target.mSearchText = null;
    target.mCancel = null;
  }
}
