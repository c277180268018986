/*
 * Binds the search screen's views to the activity's fields. inject looks up each id in the given
 * source, fails with the quoted field name when a view is absent, and casts the view to the
 * field's type. reset sets both fields back to null so the activity stops holding the views.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.CommonSearchView;

public class PostsSearchActivity$$ViewInjector<T extends PostsSearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mSearchView = null;
    target.mListView = null;
  }
}
