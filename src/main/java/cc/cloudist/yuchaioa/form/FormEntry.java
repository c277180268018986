/*
 * Common state for one labelled form row: display name, key, current value and editability.
 * Subclasses create and cache the row view.
 */
package cc.cloudist.yuchaioa.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FormEntry {
    public String name = "";
    public String key = "";
    public String value = "";
    public boolean editable = false;

    /**
     * Set by subclasses on their first getView call and returned on later calls.
     */
    protected View view = null;

    abstract View getView(LayoutInflater inflater, ViewGroup parent);

    public FormEntry(String name, String val) {
        this.name = name;
        this.value = val;
    }
}
