/*
 * Binds the six views of a mail row into MailListAdapter.ViewHolder. file is assigned as the found
 * View without a cast because its field is a plain View, and the rest are cast to their field
 * types. reset nulls all six fields.
 */
package cc.cloudist.yuchaioa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MailListAdapter$ViewHolder$$ViewInjector<T extends MailListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.file, "field 'file'");
    // No castView here, since the field type is View itself.
    target.file = view;
    view = finder.findRequiredView(source, R.id.unread, "field 'unread'");
    target.unread = finder.castView(view, R.id.unread, "field 'unread'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    // checkbox is the one public field, so code outside the package can reach it through the
    // holder.
    target.checkbox = finder.castView(view, R.id.checkbox, "field 'checkbox'");
  }

  @Override public void reset(T target) {
    target.from = null;
    target.title = null;
    target.file = null;
    target.unread = null;
    target.time = null;
    target.checkbox = null;
  }
}
