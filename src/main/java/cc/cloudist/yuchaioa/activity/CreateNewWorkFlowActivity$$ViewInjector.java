/*
 * Binds the view with id new_workflow_listview into the activity's newflowlist field on inject and
 * clears it on reset; findRequiredView fails if the id is absent, so the layout must be set first.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class CreateNewWorkFlowActivity$$ViewInjector<T extends CreateNewWorkFlowActivity> implements ButterKnife.Injector<T> {

    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.new_workflow_listview, "field 'newflowlist'");
        target.newflowlist = finder.castView(view, R.id.new_workflow_listview, "field 'newflowlist'");
    }

    @Override public void reset(T target) {
        target.newflowlist = null;
    }
}
