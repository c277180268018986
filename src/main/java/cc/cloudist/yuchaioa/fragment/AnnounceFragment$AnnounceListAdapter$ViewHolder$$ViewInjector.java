/*
 * Fills an announcement row's ViewHolder with its title and time text views, found by id in the
 * row passed as source, and nulls both on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class AnnounceFragment$AnnounceListAdapter$ViewHolder$$ViewInjector<T extends AnnounceFragment.AnnounceListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both ids are required; a row layout lacking either makes injection fail with a message
        // naming the field.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = finder.castView(view, R.id.time, "field 'time'");
    }

    @Override public void reset(T target) {
        target.title = null;
        target.time = null;
    }
}
