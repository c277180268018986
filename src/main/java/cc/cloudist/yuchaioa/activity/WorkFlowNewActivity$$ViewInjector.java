/*
 * Binds WorkFlowNewActivity's two TextViews js_leave_process and js_outgoing_process to their
 * layout ids and clears both on reset. Both lookups are required, so the layout must contain both
 * ids or binding fails.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowNewActivity$$ViewInjector<T extends WorkFlowNewActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.js_leave_process, "field 'js_leave_process'");
        target.js_leave_process = finder.castView(view, R.id.js_leave_process, "field 'js_leave_process'");
        view = finder.findRequiredView(source, R.id.js_outgoing_process, "field 'js_outgoing_process'");
        target.js_outgoing_process = finder.castView(view, R.id.js_outgoing_process, "field 'js_outgoing_process'");
    }

    @Override
    public void reset(T target) {
        target.js_leave_process = null;
        target.js_outgoing_process = null;
    }
}
