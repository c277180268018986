/*
 * Fills a NodeViewHolder with the text and collapsed views of a node row, found by id in the row
 * passed as source, and nulls both on reset.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class ContactsDepartFragment$DepartAdapter$NodeViewHolder$$ViewInjector<T extends ContactsDepartFragment.DepartAdapter.NodeViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // item_expand_recvnode_select must provide both ids; a missing one makes injection fail
        // with a message naming the field.
        view = finder.findRequiredView(source, R.id.text, "field 'text'");
        target.text = finder.castView(view, R.id.text, "field 'text'");
        view = finder.findRequiredView(source, R.id.collapsed, "field 'collapsed'");
        target.collapsed = finder.castView(view, R.id.collapsed, "field 'collapsed'");
    }

    @Override public void reset(T target) {
        target.text = null;
        target.collapsed = null;
    }
}
