package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.view.FooterView;

import com.joanzapata.pdfview.PDFView;

/**
 * Binds five views. All are required, so the layout must define pdfview, foot_view, list_view,
 * slidingdrawer and handle, or injection throws.
 */
public class PostsDetailActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.PostsDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pdfview, "field 'mPDFView'");
    target.mPDFView = (PDFView) finder.castView(view, R.id.pdfview, "field 'mPDFView'");
    view = (View) finder.findRequiredView(source, R.id.foot_view, "field 'mFootView'");
    target.mFootView = (FooterView) finder.castView(view, R.id.foot_view, "field 'mFootView'");
    view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.list_view, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    target.mSlidingDrawer = (SlidingDrawer) finder.castView(view, R.id.slidingdrawer, "field 'mSlidingDrawer'");
    view = (View) finder.findRequiredView(source, R.id.handle, "field 'mFileHandle'");
    target.mFileHandle = (TextView) finder.castView(view, R.id.handle, "field 'mFileHandle'");
  }

  /**
   * Nulls every bound view so the activity stops referencing them after unbinding.
   */
  @Override public void reset(T target) {
    target.mPDFView = null;
    target.mFootView = null;
    target.mListView = null;
    target.mSlidingDrawer = null;
    target.mFileHandle = null;
  }
}
