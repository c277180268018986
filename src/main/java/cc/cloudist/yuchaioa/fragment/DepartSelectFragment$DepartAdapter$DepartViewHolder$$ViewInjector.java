/*
 * Binds the check, text and collapsed views of a department row holder by resource id, and clears
 * them on reset. inject has to run before the holder's fields are read.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class DepartSelectFragment$DepartAdapter$DepartViewHolder$$ViewInjector<T extends DepartSelectFragment.DepartAdapter.DepartViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id, so the department row layout
    // must contain all three ids. The quoted field name appears in that error message.
    view = finder.findRequiredView(source, R.id.check, "field 'check'");
    target.check = finder.castView(view, R.id.check, "field 'check'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.collapsed, "field 'collapsed'");
    target.collapsed = finder.castView(view, R.id.collapsed, "field 'collapsed'");
  }

  /**
   * Nulls every bound field so the holder no longer keeps references to views it has released.
   */
  @Override public void reset(T target) {
    target.check = null;
    target.text = null;
    target.collapsed = null;
  }
}
