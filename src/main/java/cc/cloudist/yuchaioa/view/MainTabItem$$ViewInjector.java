/*
 * Binds four children of a MainTabItem to its fields: the icon, the title, the new-message
 * indicator and the chat badge. Injection fails if any of the four ids is missing, and reset nulls
 * all four fields.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MainTabItem$$ViewInjector<T extends MainTabItem> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
        target.mIcon = finder.<ImageView>castView(view, R.id.icon, "field 'mIcon'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
        // The indicator is stored as a plain View with no cast, since the item only changes its
        // visibility.
        view = finder.findRequiredView(source, R.id.new_msg_indicator, "field 'mNewMsgIndicator'");
        target.mNewMsgIndicator = view;
        view = finder.findRequiredView(source, R.id.chat_badge_number, "field 'mChatBadgeNumber'");
        target.mChatBadgeNumber = finder.<TextView>castView(view, R.id.chat_badge_number, "field 'mChatBadgeNumber'");
    }

    /**
     * After reset the item's methods would dereference null fields, so reset belongs only at the
     * end of the view's use.
     */
    @Override public void reset(T target) {
        target.mIcon = null;
        target.mTitle = null;
        target.mNewMsgIndicator = null;
        target.mChatBadgeNumber = null;
    }
}
