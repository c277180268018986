/*
 * Search bar layout that inflates view_common_search into itself and reports to one
 * SearchCallBack. The keyboard's search action sends the trimmed text to onSearch, and the cancel
 * view calls onCancel. Every constructor runs init. The listener can be set or replaced at any
 * time, because each event reads mCallBack when it fires.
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
import cc.cloudist.yuchaioa.utils.Utils;

public class CommonSearchView  extends RelativeLayout {



    public CommonSearchView(Context context) {
        super(context);
        init();
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With attachToRoot true, the inflated views become children of this layout, so
        // inject(this) finds them here.
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_search, this, true);
        ButterKnife.inject(this);

        mSearchText.setSelected(false);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // The search action is always reported as handled, even with no listener. Without
                // a listener, the keyboard stays up and no search is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(mCallBack != null)
                    {
                        Utils.hideSoftInput(mSearchText);
                        mCallBack.onSearch(mSearchText.getText().toString().trim());
                    }
                    handled = true;
                }
                return  handled;
            }
        });

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBack != null)
                {
                    mCallBack.onCancel();
                }

            }
        });



        // Lets the layout itself take focus in touch mode.
        setFocusableInTouchMode(true);
    }


    @InjectView(R.id.search_text) public  EditText mSearchText;
    @InjectView(R.id.cancel) TextView mCancel;


    public void setOnSearchListener(SearchCallBack callBack)
    {
        mCallBack = callBack;
    }

    private SearchCallBack mCallBack;
    public static interface  SearchCallBack
    {
        public void onCancel();
        public void onSearch(String text);
    }

}
