/*
 * Binds the five views of a contact row into ContactListAdapter.ViewHolder. inject finds each id
 * in the row view, casts it to the field's type and fails on a missing id, and reset nulls the
 * same five fields.
 */
package cc.cloudist.yuchaioa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class ContactListAdapter$ViewHolder$$ViewInjector<T extends ContactListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.info, "field 'info'");
    target.info = finder.castView(view, R.id.info, "field 'info'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    // The id phone is stored in the field tel.
    view = finder.findRequiredView(source, R.id.phone, "field 'tel'");
    target.tel = finder.castView(view, R.id.phone, "field 'tel'");
    view = finder.findRequiredView(source, R.id.savePhone, "field 'savePhone'");
    target.savePhone = finder.castView(view, R.id.savePhone, "field 'savePhone'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.info = null;
    target.message = null;
    target.tel = null;
    target.savePhone = null;
  }
}
