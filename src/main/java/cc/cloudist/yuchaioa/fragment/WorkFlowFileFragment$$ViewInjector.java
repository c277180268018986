/*
 * Binds WorkFlowFileFragment's views from an inflated layout. inject looks up the list view,
 * stores it in mListView, and wires clicks on the add container to onClickYunpanAdd. reset clears
 * the stored list reference.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class WorkFlowFileFragment$$ViewInjector<T extends WorkFlowFileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    // A debouncing listener is used, so a burst of taps on the add container triggers
    // onClickYunpanAdd once rather than repeatedly.
    view = finder.findRequiredView(source, R.id.yunpan_add_container, "method 'onClickYunpanAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickYunpanAdd();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
