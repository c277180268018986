/*
 * Binds the search fragment's result list, search field, search button and screen button from its
 * layout onto the fragment's fields, and sends clicks on the search button to onSearchClick. reset
 * empties those fields again.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import cc.cloudist.yuchaioa.R;

public class ContactsSearchFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.ContactsSearchFragment> implements butterknife.ButterKnife.Injector<T> {
    @Override
    public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText'");
        target.mSearchText = finder.castView(view, R.id.search_text, "field 'mSearchText'");
        // The description names both the field and the method, so a missing view is reported as
        // breaking both.
        view = finder.findRequiredView(source, R.id.search_btn, "field 'mSearchBtn' and method 'onSearchClick'");
        target.mSearchBtn = finder.castView(view, R.id.search_btn, "field 'mSearchBtn'");
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // starts one search.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onSearchClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.m_screen, "field 'mScreen'");
        target.mScreen = finder.castView(view, R.id.m_screen, "field 'mScreen'");
    }

    /**
     * Nulling each field means the fragment keeps no views after its view is torn down.
     */
    @Override
    public void reset(T target) {
        target.mListView = null;
        target.mSearchText = null;
        target.mSearchBtn = null;
        target.mScreen = null;
    }
}
