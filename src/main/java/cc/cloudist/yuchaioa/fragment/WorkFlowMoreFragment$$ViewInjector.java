/*
 * Binds the view with id list_view in the inflated layout to the fragment's mListView field when
 * inject runs. reset sets that field back to null, so the fragment stops holding the list once its
 * view is released.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowMoreFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowMoreFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
