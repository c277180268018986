/*
 * Binds five required views of AnnounceDetailActivity to their fields: the web view, the page
 * footer, the attachment list, the sliding drawer and its handle. Each lookup throws if its id is
 * absent from source, so the layout must contain all five.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class AnnounceDetailActivity$$ViewInjector<T extends AnnounceDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.foot_view, "field 'mFootView'");
    target.mFootView = finder.castView(view, R.id.foot_view, "field 'mFootView'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    target.mSlidingDrawer = finder.castView(view, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    view = finder.findRequiredView(source, R.id.handle, "field 'mFileHandle'");
    target.mFileHandle = finder.castView(view, R.id.handle, "field 'mFileHandle'");
  }

  /**
   * Clears exactly the fields that inject sets, so a field added to inject needs a matching line
   * here.
   */
  @Override public void reset(T target) {
    target.mWebView = null;
    target.mFootView = null;
    target.mListView = null;
    target.mSlidingDrawer = null;
    target.mFileHandle = null;
  }
}
