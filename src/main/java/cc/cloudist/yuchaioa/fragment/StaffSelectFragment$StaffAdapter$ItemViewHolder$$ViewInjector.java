/*
 * Fills an ItemViewHolder's check and text fields from the views with ids check and text in the
 * row passed to ButterKnife.inject from the holder constructor, and reset nulls both. Both views
 * are required, so a leaf row layout missing either id fails at injection.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class StaffSelectFragment$StaffAdapter$ItemViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.StaffSelectFragment.StaffAdapter.ItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
