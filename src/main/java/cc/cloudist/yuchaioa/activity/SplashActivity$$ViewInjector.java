/*
 * Binds the version text view to the activity's mVersion field, failing with the field's name if
 * the layout lacks it; reset sets the field back to null.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class SplashActivity$$ViewInjector<T extends SplashActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
  }

  @Override public void reset(T target) {
    target.mVersion = null;
  }
}
