/*
 * Binds WorkFlowDescribeActivity's seven view fields from the layout by id: the scroll view, the
 * progress bar, four header text views and the item list. The activity calls inject in onCreate
 * before it starts any request whose callbacks write to these fields.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowDescribeActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.WorkFlowDescribeActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: findRequiredView fails with the quoted field name when the id is
   * absent, and castView converts the view to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.workflow_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.workflow_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.workflow_type, "field 'mType'");
    target.mType = finder.castView(view, R.id.workflow_type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'mCreateTime'");
    target.mCreateTime = finder.castView(view, R.id.create_time, "field 'mCreateTime'");
    view = finder.findRequiredView(source, R.id.modify_time, "field 'mModifyTime'");
    target.mModifyTime = finder.castView(view, R.id.modify_time, "field 'mModifyTime'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Nulls every bound field so the views are no longer referenced.
   */
  @Override public void reset(T target) {
    target.mScrollView = null;
    target.mProgressBar = null;
    target.mTitle = null;
    target.mType = null;
    target.mCreateTime = null;
    target.mModifyTime = null;
    target.mListView = null;
  }
}
