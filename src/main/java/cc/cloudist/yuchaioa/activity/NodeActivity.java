/*
 * Lists the available nodes, shows which one is current, and lets the user switch. onCreate labels
 * the current node from PrefUtils.getSNode and fills NodeAdapter with Utils.getNodes. Tapping a
 * row saves that node to preferences, relabels it, and leaves the screen through onBackPressed.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;

public class NodeActivity extends BaseActivity {
    TextView mCurrentNode;
    ListView mListView;

    NodeAdapter mAdpater;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_node);
        ButterKnife.inject(this);
        // Needs ButterKnife.inject above it, since that call is what assigns mCurrentNode and
        // mListView.
        mCurrentNode.setText(Utils.getNodeName(PrefUtils.getSNode()));

        mAdpater = new NodeAdapter(this);
        mListView.setAdapter(mAdpater);

        mAdpater.addAll(Utils.getNodes(this));
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_node_change);
    }

    class NodeAdapter extends BaseArrayAdapter<Receiver> {

        public NodeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final Receiver item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            TextView textView;
            // The row's TextView is stored as its tag on first inflate, so recycled rows reuse it
            // without another lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_node, parent, false);
                textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(textView);
            } else
                textView = (TextView) convertView.getTag();
            textView.setText(item.txName);
            // The listener is replaced on every bind, so a recycled row acts on the item it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores txID without its first character under S_UserNode, e.g. 'N12' is
                    // saved as '12'. The label is then re-read through getSNode rather than taken
                    // from the item.
                    PrefUtils.saveStringData(YuchaiApp.getApp(),"S_UserNode",item.txID.substring(1));
                    mCurrentNode.setText(Utils.getNodeName(PrefUtils.getSNode()));
                    onBackPressed();
                }
            });
            return convertView;
        }
    }
}
