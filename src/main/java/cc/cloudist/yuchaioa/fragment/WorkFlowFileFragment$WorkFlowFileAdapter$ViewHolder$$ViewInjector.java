/*
 * Binds the three views of one file row to its ViewHolder. name and size are cast to TextViews,
 * while delete is kept as a plain View because only its click is used. reset nulls all three.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowFileFragment$WorkFlowFileAdapter$ViewHolder$$ViewInjector<T extends WorkFlowFileFragment.WorkFlowFileAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the field name, when an id is absent, so the row layout must
    // contain name, delete and size.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = view;
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.delete = null;
    target.size = null;
  }
}
