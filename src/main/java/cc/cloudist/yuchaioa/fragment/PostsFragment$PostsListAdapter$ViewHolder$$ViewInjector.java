/*
 * Fills a list row holder's title and time text views from the row view passed as source, failing
 * if either id is absent; reset clears both. PostsFragment's adapter calls inject once for each
 * newly inflated row.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class PostsFragment$PostsListAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.PostsFragment.PostsListAdapter.ViewHolder> extends Object implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
  }

  @Override public void reset(final T target) {
    target.title = null;
    target.time = null;
  }
}
