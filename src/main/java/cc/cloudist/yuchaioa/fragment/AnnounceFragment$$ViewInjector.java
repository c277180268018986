/*
 * Binds AnnounceFragment's swipe layout and list view from the view passed as source into its
 * fields, and nulls them again on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class AnnounceFragment$$ViewInjector<T extends AnnounceFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field if the id is absent, so
        // activity_posts must contain both ids.
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipe'");
        target.mSwipe = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipe'");
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    }

    @Override public void reset(T target) {
        target.mSwipe = null;
        target.mListView = null;
    }
}
