/*
 * Binds the view with id content_recyclerview into StaffSelectFragment.mRecyclerView when
 * ButterKnife.inject runs in onCreateView, and sets the field back to null on reset.
 * findRequiredView fails if the layout lacks that id.
 */
package cc.cloudist.yuchaioa.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class StaffSelectFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.StaffSelectFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.content_recyclerview, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
