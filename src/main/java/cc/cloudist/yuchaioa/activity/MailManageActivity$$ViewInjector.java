/*
 * Binds MailManageActivity's list view field and wires five bottom-bar buttons to its handler
 * methods. Each button gets a debouncing click listener, so a quick second tap right after the
 * first is dropped. inject must run after the activity's layout is set, because findRequiredView
 * fails when a listed id is absent from the view hierarchy.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class MailManageActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.MailManageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.btm_mark, "method 'onMarkClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMarkClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btm_delete, "method 'onDeleteClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteClicked(p0);
      }
    });
    // Unlike the other four handlers, onClearTrashClick takes no argument, so the clicked view is
    // discarded here.
    view = finder.findRequiredView(source, R.id.btm_clear_trash, "method 'onClearTrashClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearTrashClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btm_recover_trash, "method 'onTrashRecoverClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTrashRecoverClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btm_cancel_mark, "method 'onCancelMarkClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelMarkClicked(p0);
      }
    });
  }

  /**
   * Only the bound field is nulled; the click listeners set in inject stay attached to their
   * views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
  }
}
