/*
 * Generated ButterKnife injector: inject finds the progress bar and web view by resource id in the
 * fragment's layout and assigns them to its fields, and reset sets both fields back to null.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.CompatWebView;

public class WorkFlowDetailFragment$$ViewInjector<T extends WorkFlowDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife uses the description string in its error message when the view is absent or
    // cannot be cast to the field type.
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
  }

  @Override public void reset(T target) {
    target.mProgressBar = null;
    target.mWebView = null;
  }
}
