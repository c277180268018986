/*
 * Shows a removable list of receivers handed over in the intent. startActivity puts the list under
 * "receivers_list" and turns off the opening animation, and onBackPressed turns off the closing
 * animation. Each row's delete icon drops that receiver from the adapter and posts bus event 1000
 * carrying it under "receiver", so another screen can update its own selection.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.BusProvider;

import java.util.ArrayList;

public class RecvManageActivity extends BaseActivity {

    @InjectView(R.id.list_view)
    ListView mListView;
    RecvManageAdapter mAdapter;
    ArrayList<Receiver> mReceiverList;

    public static void startActivity(Context context, ArrayList<Receiver> list) {
        Intent intent = new Intent(context, RecvManageActivity.class);
        intent.putParcelableArrayListExtra("receivers_list", list);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_recv_manage);
        ButterKnife.inject(this);

        // This is null when the extra is absent; the list then stays empty.
        mReceiverList = getIntent().getParcelableArrayListExtra("receivers_list");
        mAdapter = new RecvManageAdapter(this);
        if (mReceiverList != null) {
            mAdapter.addAll(mReceiverList);
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_recv_manage);
    }

    class RecvManageAdapter extends BaseArrayAdapter<Receiver> {
        public RecvManageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final Receiver item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_recv_manage, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(item.txName);
            // The listener is set again on every bind, so a recycled row's icon removes the
            // receiver it now shows, not the one bound to it earlier.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(item);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("receiver", item);
                    BusProvider.getInstance().post(new BusProvider.BusEvent(1000, bundle));
                }
            });
            return convertView;
        }

        /**
         * Keeps a row's looked-up views so that recycled rows skip the id lookups.
         */
        class ViewHolder {
            @InjectView(android.R.id.text1)
            TextView text;
            @InjectView(android.R.id.icon)
            ImageView delete;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
