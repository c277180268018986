/*
 * Binds a folder row's name and time views to the folder view holder's fields, looking up each
 * required id in the row view and casting it, and nulls both fields again in reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class YunPanSelectFragment$FolderFileListAdapter$FolderViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.YunPanSelectFragment.FolderFileListAdapter.FolderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
  }

  @Override public void reset(T target) {
    target.mName = null;
    target.mTime = null;
  }
}
