/*
 * Binds the check icon and the label of one search result row onto its ItemViewHolder, and reset
 * nulls both so a released holder drops its views.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class RecvSelectFragment$SearchAdapter$ItemViewHolder$$ViewInjector<T extends RecvSelectFragment.SearchAdapter.ItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.check, "field 'check'");
    target.check = finder.castView(view, R.id.check, "field 'check'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void reset(T target) {
    target.check = null;
    target.text = null;
  }
}
