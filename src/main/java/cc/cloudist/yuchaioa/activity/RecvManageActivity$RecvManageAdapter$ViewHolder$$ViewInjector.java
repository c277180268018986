/*
 * Binds a receiver row's two views into a ViewHolder: the platform text1 id becomes the name text
 * and the platform icon id becomes the delete image. A missing view fails with the field's name,
 * and reset nulls both fields.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RecvManageActivity$RecvManageAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.RecvManageActivity.RecvManageAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text'");
    target.text = finder.castView(view, android.R.id.text1, "field 'text'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'delete'");
    target.delete = finder.castView(view, android.R.id.icon, "field 'delete'");
  }

  @Override public void reset(T target) {
    target.text = null;
    target.delete = null;
  }
}
