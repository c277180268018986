/*
 * Copies the view with id list_view into the fragment's mListView on inject, failing if the layout
 * lacks it, and nulls the field on reset, after which the fragment must not use the list.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowSearchListFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowSearchListFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    }

    @Override
    public void reset(T target) {
        target.mListView = null;
    }
}
