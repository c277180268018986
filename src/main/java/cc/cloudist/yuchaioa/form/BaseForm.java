/*
 * Base for forms that build their views from the held Context.
 */
package cc.cloudist.yuchaioa.form;

import android.content.Context;

public abstract class BaseForm {
    public Context mContext;

    public BaseForm(Context context) {
        mContext = context;
    }

}
