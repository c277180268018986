/*
 * Binds the check and text views of a node-selection row holder by id, and nulls them on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class NodeSelectFragment$NodeAdapter$ViewHolder$$ViewInjector<T extends NodeSelectFragment.NodeAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both ids are required in the row layout, or findRequiredView throws during inject.
    view = finder.findRequiredView(source, R.id.check, "field 'check'");
    target.check = finder.castView(view, R.id.check, "field 'check'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  /**
   * Nulls exactly the fields that inject set.
   */
  @Override public void reset(T target) {
    target.check = null;
    target.text = null;
  }
}
