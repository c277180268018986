/*
 * Search bar that reports the trimmed text of its EditText to a SearchCallBack. Three things start
 * a search: the search button, the keyboard's search action, and every text change forwarded
 * through onTextChange while mSearchOnChange is true. onSearch first hides the soft keyboard if
 * mHideSoftWhenSearch is set, then calls the callback if one is registered.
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
import butterknife.OnTextChanged;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.Utils;

public class MailSearchView extends RelativeLayout {
    @InjectView(R.id.search)
    View mSearchBtn;
    @InjectView(R.id.search_text)
    public EditText mSearchText;
    @InjectView(R.id.edit)
    public TextView mEdit;
    private SearchCallBack mCallBack;
    private boolean mSearchOnChange;  //是否在文字变化的时候直接进行搜索 默认为true
    private boolean mHideSoftWhenSearch; //是否在进行搜索的时候强制隐藏软键盘 默认为false

    /**
     * With no callback set, a search does nothing beyond the optional keyboard hiding.
     */
    public void setOnSearchListener(SearchCallBack callBack) {
        mCallBack = callBack;
    }

    public MailSearchView(Context context) {
        super(context);
        init();
    }

    public MailSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MailSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @OnTextChanged
    public void onTextChange() {
        if (mSearchOnChange) {
            onSearch();
        }
    }

    private void init() {
        // The layout must be attached before injection so the three ids can be found under this
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_mail_search, this, true);
        ButterKnife.inject(this);
        mSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });
        // Defaults: search on every text change, and leave the keyboard open while searching.
        mSearchOnChange = true;
        mHideSoftWhenSearch = false;
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void onSearch() {
        if (mHideSoftWhenSearch) {
            Utils.hideSoftInput(mSearchText);
        }
        if (mCallBack != null) {
            // Example: the text "  abc " is passed as "abc", and blank text is passed as an empty
            // string.
            mCallBack.onSearch(mSearchText.getText().toString().trim());
        }
    }

    public void setSearchOnChange(boolean searchOnChange) {
        mSearchOnChange = searchOnChange;
    }

    public void setHideSoftWhenSearch(boolean hideSoftWhenSearch) {
        mHideSoftWhenSearch = hideSoftWhenSearch;
    }

    public interface SearchCallBack {
        void onSearch(String keywords);
    }
}
