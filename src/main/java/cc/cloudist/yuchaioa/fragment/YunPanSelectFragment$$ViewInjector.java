/*
 * Binds the four views the select fragment needs, by their ids in the inflated layout, to its
 * package-visible fields, and clears them again. inject looks up each required view in the source
 * and casts it to the field's type. The quoted field name only describes the field when a lookup
 * or cast fails. reset nulls the same four fields.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class YunPanSelectFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.YunPanSelectFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText'");
    target.mSearchText = finder.castView(view, R.id.search_text, "field 'mSearchText'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'mSearchBtn'");
    target.mSearchBtn = finder.castView(view, R.id.search_btn, "field 'mSearchBtn'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.mSearchText = null;
    target.mSearchBtn = null;
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
  }
}
