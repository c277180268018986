/*
 * Shows a scrollable list of key/value rows. init inflates view_keyvalue into this view and binds
 * its container; add then appends one item_form_normal row per entry, and clear removes every row.
 * A row whose entry has a callBack gets a right-arrow drawable on its value text, and a click on
 * that text calls the callback.
 */
package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.model.KeyValueEntry;

import java.util.ArrayList;

public class KeyValueView extends ScrollView {
    @InjectView(R.id.container)
    LinearLayout mLinear;

    public KeyValueView(Context context) {
        super(context);
        init();
    }

    public KeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is attached to this view before injection, because the container can only be
        // found among this view's children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_keyvalue, this, true);
        ButterKnife.inject(this);
    }

    /**
     * Appends rather than replaces, so call clear first to avoid duplicate rows; an empty list
     * adds nothing.
     */
    public void add(ArrayList<KeyValueEntry> map) {
        for (final KeyValueEntry entry : map) {
            // Inflated against this view for its layout params but not attached; it is added to
            // mLinear at the end of the loop.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_form_normal, this, false);
            ((TextView) view.findViewById(R.id.key)).setText(entry.key + "：");
            TextView value = (TextView) view.findViewById(R.id.value);
            value.setText(entry.value);
            if (entry.callBack != null) {
                value.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_right), null);
                value.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // entry is final per iteration, so each listener calls the callback of its
                        // own row, not of the last entry.
                        entry.callBack.onClick();
                    }
                });
            }
            mLinear.addView(view);
        }
    }

    public void clear() {
        mLinear.removeAllViews();
    }
}
