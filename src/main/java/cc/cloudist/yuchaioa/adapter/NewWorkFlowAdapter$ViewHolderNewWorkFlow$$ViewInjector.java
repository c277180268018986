/*
 * Binds the single workflow-name TextView of a NewWorkFlowAdapter row holder from its row view,
 * and clears it again on reset.
 */
package cc.cloudist.yuchaioa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class NewWorkFlowAdapter$ViewHolderNewWorkFlow$$ViewInjector<T extends cc.cloudist.yuchaioa.adapter.NewWorkFlowAdapter.ViewHolderNewWorkFlow> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.workflow_name, "field 'workFlowName'");
    target.workFlowName = finder.castView(view, R.id.workflow_name, "field 'workFlowName'");
  }

  @Override public void reset(T target) {
    target.workFlowName = null;
  }
}
