/*
 * Binds five views of the posts detail layout to PostsDetailActivity fields: the PDF viewer, the
 * footer below it, the attachment list, the sliding drawer and its handle. inject requires every
 * id to be present and casts each view to its field's type. reset nulls all five fields.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class PostsDetailActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.PostsDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfview, "field 'mPDFView'");
    target.mPDFView = finder.castView(view, R.id.pdfview, "field 'mPDFView'");
    view = finder.findRequiredView(source, R.id.foot_view, "field 'mFootView'");
    target.mFootView = finder.castView(view, R.id.foot_view, "field 'mFootView'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    target.mSlidingDrawer = finder.castView(view, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    view = finder.findRequiredView(source, R.id.handle, "field 'mFileHandle'");
    target.mFileHandle = finder.castView(view, R.id.handle, "field 'mFileHandle'");
  }

  @Override public void reset(T target) {
    target.mPDFView = null;
    target.mFootView = null;
    target.mListView = null;
    target.mSlidingDrawer = null;
    target.mFileHandle = null;
  }
}
