/*
 * Adapter that shows a list of form entries, each supplying its own row view.
 */
package cc.cloudist.yuchaioa.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;

public class BaseFormAdapter extends BaseArrayAdapter<FormEntry> {
    public BaseFormAdapter(Context context) {
        super(context);
    }

    /**
     * convertView and position are ignored: each entry returns the view it created and cached on
     * its first call.
     */
    @Override
    public View getView(FormEntry item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        return item.getView(inflater, parent);
    }
}
