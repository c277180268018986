/*
 * Binds the two text views of one workflow detail row, aname and nexta, by id. The ViewHolder
 * constructor runs inject on each newly inflated row, and reset nulls both fields.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowDescribeActivity$AItemAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.WorkFlowDescribeActivity.AItemAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aname, "field 'aname'");
    target.aname = finder.castView(view, R.id.aname, "field 'aname'");
    view = finder.findRequiredView(source, R.id.nexta, "field 'nexta'");
    target.nexta = finder.castView(view, R.id.nexta, "field 'nexta'");
  }

  @Override public void reset(T target) {
    target.aname = null;
    target.nexta = null;
  }
}
