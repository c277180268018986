/*
 * Binds four dialog views into TransmitDialogFragment during ButterKnife.inject in onCreateDialog:
 * receiver, subject, opinion and needreturn go into mTextReceiver, mSubject, mOpinion and
 * mNeedReturn. Each view is cast to its field's type. reset nulls all four, and a missing id fails
 * injection because every lookup is required.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class TransmitDialogFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.TransmitDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.receiver, "field 'mTextReceiver'");
    target.mTextReceiver = finder.castView(view, R.id.receiver, "field 'mTextReceiver'");
    view = finder.findRequiredView(source, R.id.subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.opinion, "field 'mOpinion'");
    target.mOpinion = finder.castView(view, R.id.opinion, "field 'mOpinion'");
    view = finder.findRequiredView(source, R.id.needreturn, "field 'mNeedReturn'");
    target.mNeedReturn = finder.castView(view, R.id.needreturn, "field 'mNeedReturn'");
  }

  @Override public void reset(T target) {
    target.mTextReceiver = null;
    target.mSubject = null;
    target.mOpinion = null;
    target.mNeedReturn = null;
  }
}
