/*
 * Fills an ItemViewHolder with the check image and text view of an item row, found by id in the
 * row passed as source, and nulls both on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class ContactsDepartFragment$DepartAdapter$ItemViewHolder$$ViewInjector<T extends ContactsDepartFragment.DepartAdapter.ItemViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // item_expand_recvitem_select must contain both ids, or injection fails naming the field.
        view = finder.findRequiredView(source, R.id.check, "field 'check'");
        target.check = finder.castView(view, R.id.check, "field 'check'");
        view = finder.findRequiredView(source, R.id.text, "field 'text'");
        target.text = finder.castView(view, R.id.text, "field 'text'");
    }

    @Override public void reset(T target) {
        target.check = null;
        target.text = null;
    }
}
