/*
 * Connects the three buttons of the reply/forward menu to TransmitPopupWindow: reply_author calls
 * replyAuthor, reply_all calls replyAll and transmit calls replyTransmit. Each call goes through a
 * debouncing listener, which ignores a second tap that comes in quick succession. No fields are
 * bound, so reset has nothing to clear.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class TransmitPopupWindow$$ViewInjector<T extends TransmitPopupWindow> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.reply_author, "method 'replyAuthor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.replyAuthor();
            }
        });
        view = finder.findRequiredView(source, R.id.reply_all, "method 'replyAll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.replyAll();
            }
        });
        view = finder.findRequiredView(source, R.id.transmit, "method 'replyTransmit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.replyTransmit();
            }
        });
    }

    @Override public void reset(T target) {
    }
}
