/*
 * Binds the current-step label and the radio group of the retrace dialog layout onto a
 * RetraceDialogFragment; reset nulls both, so the fragment keeps no view references once its
 * layout is released.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class RetraceDialogFragment$$ViewInjector<T extends RetraceDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current, "field 'mCurrent'");
    target.mCurrent = finder.castView(view, R.id.current, "field 'mCurrent'");
    view = finder.findRequiredView(source, R.id.radio, "field 'mRadio'");
    target.mRadio = finder.castView(view, R.id.radio, "field 'mRadio'");
  }

  @Override public void reset(T target) {
    target.mCurrent = null;
    target.mRadio = null;
  }
}
