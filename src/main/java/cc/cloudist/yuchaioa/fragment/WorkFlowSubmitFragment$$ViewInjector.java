/*
 * Binds the submit screen's views to a WorkFlowSubmitFragment. inject looks up each required view
 * by id in the source and casts it into the matching field. For the submit and staff-select views
 * it also attaches a debounced click listener that calls the fragment's handler. reset nulls the
 * same four fields, so the fragment keeps no view references after teardown.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.AutoHeightListView;
import cc.cloudist.yuchaioa.view.KeyValueView;

public class WorkFlowSubmitFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowSubmitFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keyvalueview, "field 'mKeyValueView'");
    target.mKeyValueView = finder.castView(view, R.id.keyvalueview, "field 'mKeyValueView'");
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onSubmitClicked'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    // The listener goes on the looked-up view, which is the same object just cast into mSubmit.
    // Rapid repeat taps are filtered by DebouncingOnClickListener before onSubmitClicked runs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmitClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.submit_list, "field 'mSubmitList'");
    target.mSubmitList = finder.castView(view, R.id.submit_list, "field 'mSubmitList'");
    view = finder.findRequiredView(source, R.id.staff_select, "field 'mStaffSelect' and method 'onStaffSelectClicked'");
    target.mStaffSelect = finder.castView(view, R.id.staff_select, "field 'mStaffSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onStaffSelectClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.mKeyValueView = null;
    target.mSubmit = null;
    target.mSubmitList = null;
    target.mStaffSelect = null;
  }
}
