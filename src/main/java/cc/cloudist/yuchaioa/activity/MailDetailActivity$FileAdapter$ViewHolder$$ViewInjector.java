/*
 * Binds the two text views of one attachment row: inject finds the name and size views in the row
 * view and stores them on the holder, and reset clears both.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MailDetailActivity$FileAdapter$ViewHolder$$ViewInjector<T extends MailDetailActivity.FileAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.info, "field 'info'");
    target.info = finder.castView(view, R.id.info, "field 'info'");
  }

  @Override public void reset(T target) {
    target.name = null;
    target.info = null;
  }
}
