/*
 * Binds a file row's check mark, name, time and size views to the file view holder's fields by id,
 * and nulls them again in reset. Each view is required: inject looks it up in the row view passed
 * as source and casts it to the field's type, so the file row layout must contain all four ids.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class YunPanSelectFragment$FolderFileListAdapter$FileViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.YunPanSelectFragment.FolderFileListAdapter.FileViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.check, "field 'mCheck'");
    target.mCheck = finder.castView(view, R.id.check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.size, "field 'mSize'");
    target.mSize = finder.castView(view, R.id.size, "field 'mSize'");
  }

  @Override public void reset(T target) {
    target.mCheck = null;
    target.mName = null;
    target.mTime = null;
    target.mSize = null;
  }
}
