/*
 * Binds the text and collapsed views of a node row holder by id, and clears them on reset. Node
 * rows carry no check view.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class DepartSelectFragment$DepartAdapter$NodeViewHolder$$ViewInjector<T extends DepartSelectFragment.DepartAdapter.NodeViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing text or collapsed id in the node layout makes findRequiredView throw here.
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.collapsed, "field 'collapsed'");
    target.collapsed = finder.castView(view, R.id.collapsed, "field 'collapsed'");
  }

  /**
   * Mirrors inject and nulls only the two fields that were bound.
   */
  @Override public void reset(T target) {
    target.text = null;
    target.collapsed = null;
  }
}
