/*
 * Binds the upload screen's views and click handlers to a YunPanUploadActivity. inject looks up
 * each required view in the source by id, casts it into the matching field on the target, and
 * wires clickable views to the target's handler methods through a DebouncingOnClickListener.
 * findRequiredView fails with the given description when an id is missing, so the layout must
 * contain all six ids. reset nulls the five view fields but leaves the listeners on the views.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class YunPanUploadActivity$$ViewInjector<T extends YunPanUploadActivity> implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous listeners below can capture it; every click is forwarded to
   * this same target instance.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.share_folder, "field 'mShareFolder' and method 'onClickShareFolder'");
    target.mShareFolder = finder.castView(view, R.id.share_folder, "field 'mShareFolder'");
    // The tab views both fill a field and switch pages, so one lookup serves both bindings.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickShareFolder();
        }
      });
    view = finder.findRequiredView(source, R.id.online_folder, "field 'mOnlineFolder' and method 'onClickOnlineFolder'");
    target.mOnlineFolder = finder.castView(view, R.id.online_folder, "field 'mOnlineFolder'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickOnlineFolder();
        }
      });
    view = finder.findRequiredView(source, R.id.selected_text, "field 'mSelectedText'");
    target.mSelectedText = finder.castView(view, R.id.selected_text, "field 'mSelectedText'");
    // This bar is both a field and the upload trigger. Debouncing drops only a second tap in the
    // same frame; onClickBottomSelected ignores taps while an upload is pending.
    view = finder.findRequiredView(source, R.id.bottom_selected, "field 'mBottomSelected' and method 'onClickBottomSelected'");
    target.mBottomSelected = finder.castView(view, R.id.bottom_selected, "field 'mBottomSelected'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickBottomSelected();
        }
      });
    // action_back is bound only to a method, with no field, which is why reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.action_back, "method 'onClickCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickCancel();
        }
      });
  }

  /**
   * Only fields are cleared here; the click listeners stay on the views and still hold the target.
   */
  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mShareFolder = null;
    target.mOnlineFolder = null;
    target.mSelectedText = null;
    target.mBottomSelected = null;
  }
}
