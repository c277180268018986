/*
 * Binds the about screen to an AboutActivity: inject looks up the required version view, stores it
 * in mVersion and routes debounced taps on it to onVersionClick and taps on the check-update view
 * to onCheckUpdateClicked; reset clears only mVersion. A missing id makes the required lookup
 * throw, with the quoted description in the message.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion' and method 'onVersionClick'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVersionClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.check_update, "method 'onCheckUpdateClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckUpdateClicked(
        );
      }
    });
  }

  @Override public void reset(T target) {
    target.mVersion = null;
  }
}
