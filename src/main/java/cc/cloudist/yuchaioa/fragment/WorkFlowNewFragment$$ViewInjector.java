/*
 * Binds the progress bar, web view and approve container from the ids ending in 2 into the
 * fragment's fields. The container is stored as a plain View, so no cast is needed. reset sets all
 * three fields to null.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.CompatWebView;

public class WorkFlowNewFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowNewFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressbar2, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar2, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.webview2, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview2, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.approve_container2, "field 'mApproveContainer'");
    // The field is typed View, so the found view is assigned directly without castView.
    target.mApproveContainer = view;
  }

  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mWebView = null;
    target.mApproveContainer = null;
  }
}
