/*
 * Binds the NodeActivity layout's two views to its fields: inject finds current_node and list_view
 * in the source, failing if either is absent, and casts them into mCurrentNode and mListView;
 * reset nulls both again.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class NodeActivity$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.NodeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_node, "field 'mCurrentNode'");
    target.mCurrentNode = finder.castView(view, R.id.current_node, "field 'mCurrentNode'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mCurrentNode = null;
    target.mListView = null;
  }
}
