package cc.cloudist.yuchaioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter whose rows are built by the typed getView(item, inflater, ...) of the subclass.
 * The list it holds is its own: addAll copies the elements, so a caller's list is never changed
 * by add, remove or clear.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private ArrayList<T> mObjects;

    public BaseArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    private BaseArrayAdapter(Context context, ArrayList<T> objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mObjects = objects;
    }

    /**
     * The adapter's live list, in display order; copy it before a clear() if it must survive.
     */
    public ArrayList<T> getObjects() {
        return mObjects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getItem(position), mInflater, position, convertView, parent);
    }

    public abstract View getView(T item, LayoutInflater inflater, int position, View convertView, ViewGroup parent);
}
