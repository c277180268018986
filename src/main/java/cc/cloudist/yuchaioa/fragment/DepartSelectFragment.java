/*
 * Receiver picker that shows a multi-level, expandable list with three kinds of row: plain nodes,
 * departments with children, and leaf items. It reuses the selection cache, recycler view and
 * fetchList of StaffSelectFragment. Clicking an unloaded node calls fetchList with a code picked
 * from mType. Clicking a department or item toggles it in mCache and redraws that one row. getType
 * decides the row kind, and both getItemViewType and onBindViewHolder use it, so the holder's
 * class always matches the row's kind.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.MultiLevelExpIndListAdapter;
import cc.cloudist.yuchaioa.model.Receiver;

public class DepartSelectFragment extends StaffSelectFragment {

    /**
     * Receiver kind taken from the "recv_type" argument. 2 and 1 pick different fetchList codes,
     * and any other value disables lazy loading of nodes.
     */
    protected int mType;


    /**
     * Only newInstance stores "recv_type". A fragment built another way would have null arguments,
     * and onActivityCreated would throw.
     */
    public static DepartSelectFragment newInstance(int type) {
        DepartSelectFragment fragment = new DepartSelectFragment();
        Bundle args = new Bundle();
        args.putInt("recv_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Read before super so that mType is already set by the time the parent's setup code runs.
        mType = getArguments().getInt("recv_type");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public MultiLevelExpIndListAdapter getAdapter() {
        return new DepartAdapter();
    }

    /**
     * Toggles selection. A node already in mCache is removed, and any other node is added. Only
     * the given row is rebound, so its check view picks up the new state.
     */
    @Override
    protected void updateChecked(Receiver node, int position) {
        if (mCache.contains(node)) {
            mCache.remove(node);
        } else {
            mCache.add(node);
        }
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Adapter that maps each Receiver to one of three row kinds and gives each kind its own
     * layout, holder and click handling.
     */
    class DepartAdapter extends MultiLevelExpIndListAdapter {
        /**
         * Values returned from getItemViewType, so they must stay distinct. onCreateViewHolder
         * treats any unknown value as TYPE_NODE.
         */
        private static final int TYPE_NODE = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_DEPART = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_expand_recvitem_select, parent, false);
                    holder = new ItemViewHolder(view);
                    break;
                case TYPE_DEPART:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_expand_recvdepart_select, parent, false);
                    holder = new DepartViewHolder(view);
                    break;
                case TYPE_NODE:
                default:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_expand_recvnode_select, parent, false);
                    holder = new NodeViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // getType is applied to the same node here as in getItemViewType, so each cast below
            // matches the holder created for that position.
            final Receiver node = (Receiver) getItemAt(position);
            switch (getType(node)) {
                case TYPE_NODE:
                    NodeViewHolder nodeViewHolder = (NodeViewHolder) holder;
                    nodeViewHolder.text.setText(node.txName);
                    // An activated collapsed icon marks a node that is not a group.
                    nodeViewHolder.collapsed.setActivated(!node.isGroup);
                    // The row is indented 20 px per level. A level-3 node gets 60 px of left
                    // padding.
                    nodeViewHolder.itemView.setPadding(node.level * 20, 0, 0, 0);
                    nodeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is looked up when the click happens, not taken from the
                            // bind. Expanding or collapsing groups shifts rows, so the bind-time
                            // position can be stale.
                            int position = mRecyclerView.getChildPosition(v);
                            // A node with no children loaded yet triggers fetchList, and a node
                            // whose children are present is only expanded or collapsed.
                            if (node.getChildren() == null || node.getChildren().isEmpty()) {
                                // mType 2 calls fetchList(10, …) and mType 1 calls fetchList(11,
                                // …). Any other mType leaves the click without effect.
                                if (mType == 2) {
                                    fetchList(10, position);
                                } else if (mType == 1) {
                                    fetchList(11, position);
                                }
                            } else {
                                mAdapter.toggleGroup(position);
                            }
                        }
                    });
                    break;
                case TYPE_ITEM:
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.text.setText(node.txName);
                    // The check state comes from mCache on every bind, so recycled holders never
                    // show another row's selection.
                    itemViewHolder.check.setActivated(mCache.contains(node));
                    itemViewHolder.itemView.setPadding(node.level * 20, 0, 0, 0);
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = mRecyclerView.getChildPosition(v);
                            updateChecked(node, position);
                        }
                    });
                    break;
                case TYPE_DEPART:
                    DepartViewHolder departViewHolder = (DepartViewHolder) holder;
                    departViewHolder.text.setText(node.txName);
                    departViewHolder.check.setActivated(mCache.contains(node));
                    departViewHolder.collapsed.setActivated(!node.isGroup);
                    departViewHolder.itemView.setPadding(node.level * 20, 0, 0, 0);
                    // A department row has two separate targets: the check icon selects the
                    // department itself, and the rest of the row expands or collapses it.
                    departViewHolder.check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click view is the check icon, so its parent is used to find the
                            // row. This works only while check sits directly inside the row's root
                            // view.
                            int position = mRecyclerView.getChildPosition(((View) v.getParent()));
                            updateChecked(node, position);
                        }
                    });
                    departViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = mRecyclerView.getChildPosition(v);
                            mAdapter.toggleGroup(position);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Receiver node = (Receiver) getItemAt(position);
            return getType(node);
        }

        /**
         * Type 9 wins over children, so a type-9 node that has children is still TYPE_NODE.
         * Otherwise, one or more children give TYPE_DEPART, and null or empty children give
         * TYPE_ITEM.
         */
        public int getType(Receiver node) {
            if (node.getType() == 9) {
                return TYPE_NODE;
            }
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                return TYPE_DEPART;
            }
            return TYPE_ITEM;
        }


        /**
         * Holder for node rows. Its fields are filled by ButterKnife.inject, so the layout must
         * contain text and collapsed.
         */
        class NodeViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            ImageView collapsed;

            public NodeViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);

            }
        }

        /**
         * Holder for leaf receiver rows, with views bound by id in the constructor.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView text;
            public ImageView check;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }

        /**
         * Holder for department rows. It has both a check and a collapsed icon, since a department
         * can be selected and also expanded.
         */
        class DepartViewHolder extends RecyclerView.ViewHolder {

            public TextView text;
            public ImageView check;
            ImageView collapsed;

            public DepartViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }
}
