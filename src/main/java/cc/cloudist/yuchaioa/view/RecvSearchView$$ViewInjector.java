/*
 * Binds the search button and the search EditText of a RecvSearchView to its fields and nulls them
 * on reset. No text watcher is attached, so typing alone never triggers a search.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class RecvSearchView$$ViewInjector<T extends RecvSearchView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchBtn'");
        target.mSearchBtn = view;
        view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText'");
        target.mSearchText = finder.<EditText>castView(view, R.id.search_text, "field 'mSearchText'");
    }

    @Override public void reset(T target) {
        target.mSearchBtn = null;
        target.mSearchText = null;
    }
}
