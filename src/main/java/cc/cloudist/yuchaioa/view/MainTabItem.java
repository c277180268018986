/*
 * Tab view whose children come from XML, with the new-message dot, the chat badge and the title
 * bound in onFinishInflate rather than in the constructors. Selection is shown by toggling the
 * activated state of the icon and the title. A private mode (NORMAL, NEW_MESSAGE, CHAT_NUMBER)
 * decides whether the dot or the numeric badge is visible. onPageSelected with a callback reports
 * when a dot or badge is dismissed.
 */
package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;

/**
 * Tab控件，由Icon、Title、new indicator和未读数字组成，
 * 通过Icon和Title的activated状态来切换selected，normal状态
 */
public class MainTabItem extends RelativeLayout {

    @InjectView(R.id.icon)
    ImageView mIcon;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.new_msg_indicator)
    View mNewMsgIndicator;
    @InjectView(R.id.chat_badge_number)
    TextView mChatBadgeNumber;

    private VIEW_MODE mCurrentMode = VIEW_MODE.NORMAL;

    private enum VIEW_MODE {NORMAL, NEW_MESSAGE, CHAT_NUMBER}

    /**
     * No constructor injects; the fields stay null until onFinishInflate runs after XML inflation.
     */
    public MainTabItem(Context context) {
        super(context);
    }

    public MainTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        // This view is both the target and the source, so the children are looked up inside the
        // tab itself.
        ButterKnife.inject(this, this);
    }

    private void switchViewMode(VIEW_MODE viewMode, int badgeNumber) {
        // A null mode is ignored and the current mode is kept.
        if (viewMode == null) {
            return;
        }

        // CHAT_NUMBER is always refreshed so the badge number stays current
        if (mCurrentMode == viewMode && viewMode != VIEW_MODE.CHAT_NUMBER) {
            return;
        }

        mCurrentMode = viewMode;
        switch (mCurrentMode) {
            case NORMAL:
                mNewMsgIndicator.setVisibility(GONE);
                mChatBadgeNumber.setVisibility(GONE);
                mChatBadgeNumber.setText("");
                break;
            case NEW_MESSAGE:
                mNewMsgIndicator.setVisibility(VISIBLE);
                mChatBadgeNumber.setVisibility(GONE);
                mChatBadgeNumber.setText("");
                break;
            case CHAT_NUMBER:
                mNewMsgIndicator.setVisibility(GONE);
                mChatBadgeNumber.setVisibility(VISIBLE);
                // Example: a count of 150 shows "99" and 7 shows "7"; zero or negative counts are
                // shown as they are.
                mChatBadgeNumber.setText(badgeNumber > 99 ? "99" : String.valueOf(badgeNumber));
                break;
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setIconRes(int resId) {
        mIcon.setImageResource(resId);
    }

    public void onPageSelected(CallBack callBack) {
        // NEW_MESSAGE is reset to NORMAL and reported; CHAT_NUMBER is reported but the badge
        // stays; NORMAL reports nothing. callBack must be non-null whenever a dot or badge is
        // showing.
        if (mCurrentMode == VIEW_MODE.NEW_MESSAGE) {
            switchViewMode(VIEW_MODE.NORMAL, 0);
            callBack.onIndicatorDismiss();
        } else if (mCurrentMode == VIEW_MODE.CHAT_NUMBER) {
            callBack.onIndicatorDismiss();
        }

        onPageSelected();
    }

    public void onPageSelected() {
        // The activated state is what the icon and title drawables switch on between selected and
        // normal looks.
        mIcon.setActivated(true);
        mTitle.setActivated(true);
    }

    public void onPageNotSelected() {
        mIcon.setActivated(false);
        mTitle.setActivated(false);
    }

    public interface CallBack {
        void onIndicatorDismiss();
    }
}
