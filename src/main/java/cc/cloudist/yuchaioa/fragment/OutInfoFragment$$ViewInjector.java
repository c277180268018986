/*
 * Binds the two views the OutInfoFragment layout must contain onto that fragment: inject looks up
 * the form container and the footer by id and casts each to its field's type, failing if either id
 * is absent, and reset nulls both fields.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class OutInfoFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.OutInfoFragment> extends Object implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_container, "field 'mFormContainer'");
    target.mFormContainer = finder.castView(view, R.id.form_container, "field 'mFormContainer'");
    view = finder.findRequiredView(source, R.id.foot_view, "field 'mFooterView'");
    target.mFooterView = finder.castView(view, R.id.foot_view, "field 'mFooterView'");
  }

  @Override public void reset(final T target) {
    target.mFormContainer = null;
    target.mFooterView = null;
  }
}
