/*
 * Fills a NodeViewHolder's text and collapsed fields from the views with ids text and collapsed in
 * the node row passed to ButterKnife.inject from the holder constructor, and reset nulls both.
 * Both lookups are required, so a node layout missing either id fails when the holder is built.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class StaffSelectFragment$StaffAdapter$NodeViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.StaffSelectFragment.StaffAdapter.NodeViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.collapsed, "field 'collapsed'");
    target.collapsed = finder.castView(view, R.id.collapsed, "field 'collapsed'");
  }

  @Override public void reset(T target) {
    target.text = null;
    target.collapsed = null;
  }
}
