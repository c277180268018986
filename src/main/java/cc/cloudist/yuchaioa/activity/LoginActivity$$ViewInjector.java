/*
 * Binds LoginActivity's views and listeners: inject looks up each view by id in the source, casts
 * it to the target field's type and stores it on the activity. It then wires the version label,
 * the developer-option button and the remember checkbox to the activity's handler methods. reset
 * nulls the same seven fields, so the activity holds no views after unbinding. The fields must
 * stay visible to this class for these direct assignments to compile.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'mUsername'");
    target.mUsername = finder.castView(view, R.id.username, "field 'mUsername'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion' and method 'onVersionClick'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    // DebouncingOnClickListener filters out rapid repeat clicks, so each distinct tap reaches
    // onVersionClick and its tap counter once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onVersionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit'");
    // The submit and test-mode fields are declared as plain View, so no cast is needed here.
    target.mSubmit = view;
    view = finder.findRequiredView(source, R.id.test_mode, "field 'mTestMode'");
    target.mTestMode = view;
    view = finder.findRequiredView(source, R.id.dev_option, "field 'devOption' and method 'devOptionClick'");
    target.devOption = finder.castView(view, R.id.dev_option, "field 'devOption'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.devOptionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.remember, "field 'remember' and method 'onRememberChecked'");
    target.remember = finder.castView(view, R.id.remember, "field 'remember'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0, boolean p1
        ) {
          target.onRememberChecked(p1);
        }
      });
  }

  @Override public void reset(T target) {
    target.mUsername = null;
    target.mPassword = null;
    target.mVersion = null;
    target.mSubmit = null;
    target.mTestMode = null;
    target.devOption = null;
    target.remember = null;
  }
}
