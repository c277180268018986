/*
 * Binds the view with id list_view to the activity's mListView, failing with the field name if it
 * is missing; reset sets that field back to null.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class RecvManageActivity$$ViewInjector<T extends RecvManageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
