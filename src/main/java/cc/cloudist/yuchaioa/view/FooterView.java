package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List footer, or a loading cover over hidden content, in one of three states: none (empty but
 * still attached), progress (a spinner) or text (a message, tappable when a CallBack is given).
 */
public class FooterView extends LinearLayout {
    private ProgressBar mProgress;
    private TextView mText;

    public FooterView(Context context) {
        super(context);
        init();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mProgress = new ProgressBar(getContext());
        mText = new TextView(getContext());
        mText.setGravity(Gravity.CENTER);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showNone();
    }

    public void showNone() {
        mProgress.setVisibility(GONE);
        mText.setVisibility(GONE);
        setCallBack(null);
    }

    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
        mText.setVisibility(GONE);
        setCallBack(null);
    }

    public void showText(int resId) {
        showText(getContext().getString(resId), null);
    }

    public void showText(int resId, CallBack callBack) {
        showText(getContext().getString(resId), callBack);
    }

    public void showText(String text) {
        showText(text, null);
    }

    public void showText(String text, CallBack callBack) {
        mProgress.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        mText.setText(text);
        setCallBack(callBack);
    }

    /**
     * A tap on the footer goes to the callback; without one the footer takes no taps, so a list's
     * own item click still sees it.
     */
    private void setCallBack(final CallBack callBack) {
        if (callBack == null) {
            setOnClickListener(null);
            setClickable(false);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.callBack(FooterView.this);
                }
            });
        }
    }

    public interface CallBack {
        void callBack(View view);
    }
}
