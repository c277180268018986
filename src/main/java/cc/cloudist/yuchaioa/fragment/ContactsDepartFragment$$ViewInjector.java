/*
 * Binds ContactsDepartFragment's RecyclerView from the view passed as source into mRecyclerView,
 * failing with a message naming the field if content_recyclerview is absent, and nulls it on
 * reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class ContactsDepartFragment$$ViewInjector<T extends ContactsDepartFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_recyclerview, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.content_recyclerview, "field 'mRecyclerView'");
    }

    @Override public void reset(T target) {
        target.mRecyclerView = null;
    }
}
