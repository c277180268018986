/*
 * Binds MailDetailActivity's views and click handlers from its layout. inject looks up each id in
 * source, casts it to the field's type and stores it on target. It then attaches a debounced click
 * listener to each detail and bottom-bar button, and that listener forwards to the matching
 * activity method. reset clears only the stored view fields, and the click listeners stay on their
 * views. Every lookup is required, so inject must run after the activity's layout is set.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.AutoHeightListView;
import cc.cloudist.yuchaioa.view.FooterView;

/**
 * The type parameter lets a subclass of the activity reuse the same bindings.
 */
public class MailDetailActivity$$ViewInjector<T extends MailDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout. Every
    // id here must exist, including buttons that updateBottomView later hides.
    view = finder.findRequiredView(source, R.id.foot_view, "field 'mFooterView'");
    target.mFooterView = finder.castView(view, R.id.foot_view, "field 'mFooterView'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    // mContainer, mHasFile and mLinkContainer are plain View fields, so they are stored without a
    // cast.
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.fromto, "field 'mFromTo'");
    target.mFromTo = finder.castView(view, R.id.fromto, "field 'mFromTo'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    // castView checks the view against the field's WebView type, and a different view under this
    // id fails with the quoted description.
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.has_file, "field 'mHasFile'");
    target.mHasFile = view;
    view = finder.findRequiredView(source, R.id.file_list, "field 'mFileList'");
    target.mFileList = finder.castView(view, R.id.file_list, "field 'mFileList'");
    view = finder.findRequiredView(source, R.id.detail_from, "field 'mDetailFrom'");
    target.mDetailFrom = finder.castView(view, R.id.detail_from, "field 'mDetailFrom'");
    view = finder.findRequiredView(source, R.id.detail_to, "field 'mDetailTo'");
    target.mDetailTo = finder.castView(view, R.id.detail_to, "field 'mDetailTo'");
    view = finder.findRequiredView(source, R.id.detail_copy, "field 'mDetailCopy'");
    target.mDetailCopy = finder.castView(view, R.id.detail_copy, "field 'mDetailCopy'");
    view = finder.findRequiredView(source, R.id.detail_time, "field 'mDetailTime'");
    target.mDetailTime = finder.castView(view, R.id.detail_time, "field 'mDetailTime'");
    view = finder.findRequiredView(source, R.id.link_container, "field 'mLinkContainer'");
    target.mLinkContainer = view;
    view = finder.findRequiredView(source, R.id.link, "field 'mLink'");
    target.mLink = finder.castView(view, R.id.link, "field 'mLink'");
    // From here on the views are only wired for clicks and not stored, and the local view variable
    // is reused for each one.
    view = finder.findRequiredView(source, R.id.detail, "method 'onDetailClick'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a double tap does not open two screens or send two requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDetailClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btm_transmit, "method 'onTransmitClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // onTransmitClick and onRecoverClick take no argument, so the clicked view is dropped.
          target.onTransmitClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btm_delete, "method 'onDeleteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDeleteClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btm_recover_trash, "method 'onRecoverClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRecoverClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btm_mark, "method 'onMarkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMarkClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btm_cancel_mark, "method 'onCancelMarkClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancelMarkClicked(p0);
        }
      });
  }

  /**
   * Nulls each stored view field so the activity no longer holds them. The click listeners set in
   * inject are left in place.
   */
  @Override public void reset(T target) {
    target.mFooterView = null;
    target.mContainer = null;
    target.mTitle = null;
    target.mFromTo = null;
    target.mContent = null;
    target.mHasFile = null;
    target.mFileList = null;
    target.mDetailFrom = null;
    target.mDetailTo = null;
    target.mDetailCopy = null;
    target.mDetailTime = null;
    target.mLinkContainer = null;
    target.mLink = null;
  }
}
