package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own name for the support SwipeRefreshLayout, used by layouts that refer to it. The
 * support widget of this version already shows a setRefreshing(true) made before the first
 * layout, so nothing is changed.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
