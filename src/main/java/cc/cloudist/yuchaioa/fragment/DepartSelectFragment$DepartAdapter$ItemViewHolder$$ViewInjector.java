/*
 * Binds the check and text views of a leaf-receiver row holder by id, and clears both fields on
 * reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class DepartSelectFragment$DepartAdapter$ItemViewHolder$$ViewInjector<T extends DepartSelectFragment.DepartAdapter.ItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids are required, so the item row layout must provide check and text, or inject throws.
    view = finder.findRequiredView(source, R.id.check, "field 'check'");
    target.check = finder.castView(view, R.id.check, "field 'check'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  /**
   * Undoes inject by nulling exactly the two fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.check = null;
    target.text = null;
  }
}
