/*
 * Search bar that hides the soft keyboard and passes the trimmed query to a SearchCallBack when
 * the search button is clicked or the keyboard's search action fires. Every focus change of the
 * text field is also forwarded to the callback. A Back key on the field clears its focus and is
 * consumed, which in turn reports onFocus(false) through the focus listener.
 */
package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.Utils;

public class RecvSearchView extends RelativeLayout {
    @InjectView(R.id.search)
    public View mSearchBtn;
    @InjectView(R.id.search_text)
    public EditText mSearchText;
    private SearchCallBack mCallBack;

    public void setOnSearchListener(SearchCallBack callBack) {
        mCallBack = callBack;
    }

    public RecvSearchView(Context context) {
        super(context);
        init();
    }

    public RecvSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecvSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_recv_search, this, true);
        ButterKnife.inject(this);
        mSearchText.setSelected(false);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    handled = true;
                }
                return handled;
            }
        });
        mSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With no callback set, focus changes are dropped.
                if (mCallBack != null) {
                    mCallBack.onFocus(hasFocus);
                }
            }
        });

        mSearchText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Both the down and up events of Back are consumed, so while the field handles
                // keys, Back clears the focus instead of reaching the screen behind it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtils.debug("onBack");
                    mSearchText.clearFocus();
                    handle = true;
                }
                return handle;
            }
        });
        mSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearch();
            }
        });
        // Lets this layout itself take focus in touch mode, alongside the text field.
        setFocusableInTouchMode(true);
    }

    private void onSearch() {
        // The keyboard is hidden on every search, even when no callback is registered.
        Utils.hideSoftInput(mSearchText);
        if (mCallBack != null) {
            mCallBack.onSearch(mSearchText.getText().toString().trim());
        }
    }

    public interface SearchCallBack {
        void onSearch(String keywords);

        void onFocus(boolean hasFocus);
    }
}
