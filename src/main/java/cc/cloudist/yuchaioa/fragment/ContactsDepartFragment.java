/*
 * Shows a tree of Receiver entries, node rows and item rows, in a RecyclerView, indenting each row
 * by its level. onActivityCreated wires a LinearLayoutManager, a divider and a DepartAdapter, then
 * loads the entries from Utils.getNodes. The adapter decides per position whether the entry is a
 * node or an item, picks the layout and holder from that, and binds the matching name field.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.MultiLevelExpIndListAdapter;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.DividerItemDecoration;

public class ContactsDepartFragment extends BaseFragment {

    @InjectView(R.id.content_recyclerview)
    RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;
    protected MultiLevelExpIndListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_select, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new DepartAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line)));

        // Every entry from Utils.getNodes must be a Receiver, since binding and view-type lookup
        // cast each item to it.
        mAdapter.addAll(Utils.getNodes(getContext()));
    }

    /**
     * Maps Receiver entries to two row kinds, view type 0 for nodes and 1 for items, and registers
     * itself as the click listener of every row it creates.
     */
    protected class DepartAdapter extends MultiLevelExpIndListAdapter implements View.OnClickListener {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder;

            // Type 1 builds an item row; 0 and any other value fall to the node row, so
            // getItemViewType and this switch must stay in step.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_expand_recvitem_select, viewGroup, false);
                    viewHolder = new ItemViewHolder(view);
                    break;

                default:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_expand_recvnode_select, viewGroup, false);
                    viewHolder = new NodeViewHolder(view);
                    break;
            }

            view.setOnClickListener(this);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Receiver item = (Receiver) getItemAt(position);

            if (isNode(item)) {
                NodeViewHolder holder = (NodeViewHolder) viewHolder;
                holder.text.setText(item.txName);
                // Indentation is 20 pixels per level, e.g. level 2 gives 40; the call also sets
                // the top, right and bottom padding to 0.
                holder.itemView.setPadding(item.level * 20, 0, 0, 0);
            } else {
                // Any non-node entry shows txUserName rather than txName.
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                holder.text.setText(item.txUserName);
                holder.itemView.setPadding(item.level * 20, 0, 0, 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Receiver item = (Receiver) getItemAt(position);

            if (isNode(item)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Only types 9, 10 and 11 count as nodes; every other type is rendered as an item row.
         */
        public boolean isNode(Receiver item) {
            return item.type == 9 || item.type == 10
                    || item.type == 11;
        }

        /**
         * Holder for node rows: name text and collapsed indicator image.
         */
        class NodeViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text)
            TextView text;
            @InjectView(R.id.collapsed)
            ImageView collapsed;

            public NodeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Holder for item rows: check image and name text.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.check)
            public ImageView check;
            @InjectView(R.id.text)
            public TextView text;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }
}
