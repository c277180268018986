package cc.cloudist.yuchaioa.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

/**
 * Connects the three body-type buttons to the inner mail-type window: normal calls normal, no_file
 * calls noFile and nothing calls nothing. Each call goes through a debouncing listener that drops
 * rapid repeat taps, and reset clears nothing because no fields are bound.
 */
public class TransmitPopupWindow$MailTypePopupWindow$$ViewInjector<T extends TransmitPopupWindow.MailTypePopupWindow> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.normal, "method 'normal'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.normal();
            }
        });
        view = finder.findRequiredView(source, R.id.no_file, "method 'noFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.noFile();
            }
        });
        view = finder.findRequiredView(source, R.id.nothing, "method 'nothing'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.nothing();
            }
        });
    }

    @Override public void reset(T target) {
    }
}
