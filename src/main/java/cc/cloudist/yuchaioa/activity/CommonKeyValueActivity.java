/*
 * Displays a list of key-value entries passed in by the caller. startActivity serializes the list
 * to JSON in the "map" extra; onCreate parses it back and adds a KeyValueView to the content
 * container, or shows an error toast when parsing yields null.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.model.KeyValueEntry;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.KeyValueView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * To show common Key Value
 */
public class CommonKeyValueActivity extends BaseActivity {
    private KeyValueView mKeyValueView;
    private ArrayList<KeyValueEntry> mEntryList;

    public static void startActivity(Context context, ArrayList<KeyValueEntry> map) {
        Intent intent = new Intent(context, CommonKeyValueActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        intent.putExtra("map", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("map");
        Gson gson = new Gson();
        Type entityType = new TypeToken<ArrayList<KeyValueEntry>>() {
        }.getType();
        mEntryList = gson.fromJson(json, entityType);
        // A missing extra gives a null string, and Gson returns null for null input, so this toast
        // covers a screen started without startActivity.
        if (mEntryList == null) {
            Toaster.show(this, "error:no map");
        } else {
            mKeyValueView = new KeyValueView(this);
            mKeyValueView.add(mEntryList);
            // The view is added directly to the container instead of inflating a layout, so no
            // view binding is needed.
            mContentContainer.addView(mKeyValueView);
        }
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.detail);
    }

}
