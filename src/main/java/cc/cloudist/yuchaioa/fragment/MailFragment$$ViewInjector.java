/*
 * Binds MailFragment's swipe layout, list and search view by id, and nulls all three on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MailFragment$$ViewInjector<T extends MailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id is required. If swipe_refresh_layout, listView or mail_search is missing from the
    // fragment layout, inject throws.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipe'");
    target.mSwipe = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipe'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.mail_search, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.mail_search, "field 'mSearchView'");
  }

  /**
   * Nulls the bound views so the fragment no longer keeps them after its view is gone.
   */
  @Override public void reset(T target) {
    target.mSwipe = null;
    target.mListView = null;
    target.mSearchView = null;
  }
}
