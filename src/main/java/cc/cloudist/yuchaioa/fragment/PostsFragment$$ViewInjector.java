/*
 * Binds the swipe-refresh layout and list view that PostsFragment's layout must contain: inject
 * looks each up by id and casts it to the field's type, failing if either id is absent, and reset
 * nulls both fields.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class PostsFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.PostsFragment> extends Object implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipe'");
    target.mSwipe = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipe'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void reset(final T target) {
    target.mSwipe = null;
    target.mListView = null;
  }
}
