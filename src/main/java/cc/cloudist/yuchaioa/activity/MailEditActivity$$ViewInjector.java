/*
 * Binds the mail edit layout's views to the activity's fields and wires four buttons to its
 * methods. Each view is looked up by id in `source`, cast to the field's type, and stored on the
 * target. `inject` must run after the layout is set and before the activity reads any bound field.
 * `reset` clears the field references again.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class MailEditActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.MailEditActivity> implements ButterKnife.Injector<T> {
  /**
   * `findRequiredView` fails when the id is absent from `source`. The quoted string names the
   * field or method so that failure points at the right binding. `castView` checks the view
   * against the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dummy_webview, "field 'mDummyWebview'");
    target.mDummyWebview = finder.castView(view, R.id.dummy_webview, "field 'mDummyWebview'");
    view = finder.findRequiredView(source, R.id.edit_container, "field 'mEditContainer'");
    // `mEditContainer` is declared as a plain `View`, so it is stored without a cast.
    target.mEditContainer = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.receiver_text, "field 'mReceiverText'");
    target.mReceiverText = finder.castView(view, R.id.receiver_text, "field 'mReceiverText'");
    view = finder.findRequiredView(source, R.id.copy_text, "field 'mCopyText'");
    target.mCopyText = finder.castView(view, R.id.copy_text, "field 'mCopyText'");
    view = finder.findRequiredView(source, R.id.bcopy_text, "field 'mBcopyText'");
    target.mBcopyText = finder.castView(view, R.id.bcopy_text, "field 'mBcopyText'");
    view = finder.findRequiredView(source, R.id.subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.mBody = finder.castView(view, R.id.body, "field 'mBody'");
    view = finder.findRequiredView(source, R.id.important_text, "field 'mTextImportant'");
    target.mTextImportant = finder.castView(view, R.id.important_text, "field 'mTextImportant'");
    view = finder.findRequiredView(source, R.id.needreturn, "field 'mNeedReturn'");
    target.mNeedReturn = finder.castView(view, R.id.needreturn, "field 'mNeedReturn'");
    view = finder.findRequiredView(source, R.id.transmit_body, "field 'mTransmitBodyWebView'");
    target.mTransmitBodyWebView = finder.castView(view, R.id.transmit_body, "field 'mTransmitBodyWebView'");
    view = finder.findRequiredView(source, R.id.file_list, "field 'mFileListView'");
    target.mFileListView = finder.castView(view, R.id.file_list, "field 'mFileListView'");
    // The method bindings only attach listeners and store nothing on the target. Their quoted
    // strings serve the same error-reporting purpose as the field ones.
    view = finder.findRequiredView(source, R.id.add_recv, "method 'addRecvClicked'");
    // `DebouncingOnClickListener` drops further clicks until the main thread has run a posted
    // re-enable, so a rapid double tap invokes `addRecvClicked` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addRecvClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.copy, "method 'addCopy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addCopy();
      }
    });
    view = finder.findRequiredView(source, R.id.bcopy, "method 'addBcopy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addBcopy();
      }
    });
    view = finder.findRequiredView(source, R.id.important, "method 'selectImportant'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectImportant();
      }
    });
  }

  /**
   * Only the twelve field references are nulled here. The click listeners set in `inject` stay
   * attached to their views.
   */
  @Override public void reset(T target) {
    target.mDummyWebview = null;
    target.mEditContainer = null;
    target.mProgressBar = null;
    target.mReceiverText = null;
    target.mCopyText = null;
    target.mBcopyText = null;
    target.mSubject = null;
    target.mBody = null;
    target.mTextImportant = null;
    target.mNeedReturn = null;
    target.mTransmitBodyWebView = null;
    target.mFileListView = null;
  }
}
