/*
 * Binds the five row widgets of a WorkFlowListAdapter.ViewHolder by resource id, and nulls them
 * again on reset.
 */
package cc.cloudist.yuchaioa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowListAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.adapter.WorkFlowListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up as a required view and then cast to the field's declared type, so the
   * row layout must contain all five ids with matching widget types.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.last_author, "field 'lastAuthor'");
    target.lastAuthor = finder.castView(view, R.id.last_author, "field 'lastAuthor'");
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = finder.castView(view, R.id.type, "field 'type'");
    view = finder.findRequiredView(source, R.id.type_color, "field 'typeColor'");
    target.typeColor = finder.castView(view, R.id.type_color, "field 'typeColor'");
  }

  /**
   * Drops every bound widget reference so the holder no longer points at the row's views.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.time = null;
    target.lastAuthor = null;
    target.type = null;
    target.typeColor = null;
  }
}
