/*
 * Wires a MailSearchView. It binds the search button, the search EditText and the edit TextView to
 * the view's fields. It also adds a TextWatcher to the search text whose onTextChanged calls
 * target.onTextChange, so every edit can start a search. reset nulls the three fields and leaves
 * the watcher attached.
 */
package cc.cloudist.yuchaioa.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MailSearchView$$ViewInjector<T extends MailSearchView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchBtn'");
        target.mSearchBtn = view;
        // One lookup serves both the field and the watcher, so this id must exist and be a
        // TextView.
        view = finder.findRequiredView(source, R.id.search_text, "field 'mSearchText' and method 'onTextChange'");
        target.mSearchText = finder.<EditText>castView(view, R.id.search_text, "field 'mSearchText'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onTextChange();
            }

            // Only onTextChanged is forwarded; this callback and afterTextChanged do nothing.
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        view = finder.findRequiredView(source, R.id.edit, "field 'mEdit'");
        target.mEdit = finder.<TextView>castView(view, R.id.edit, "field 'mEdit'");
    }

    @Override public void reset(T target) {
        target.mSearchBtn = null;
        target.mSearchText = null;
        target.mEdit = null;
    }
}
