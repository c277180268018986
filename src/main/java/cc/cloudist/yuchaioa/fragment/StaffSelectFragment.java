/*
 * Shows a multi-level expandable list of Receiver entries for picking staff, backed by a
 * MultiLevelExpIndListAdapter seeded from Utils.getNodes. Node rows (types 9, 10 and 11) load
 * their children over the network on the first tap and toggle expansion on later taps. Other rows
 * are leaves, and tapping one adds or removes that receiver in the RecvCache supplied by the
 * parent fragment. The selection lives only in that cache, so each bind re-reads a row's check
 * state from it, and onResume rebinds every row to show changes made elsewhere. The fragment must
 * be hosted as a child of a fragment that implements RecvCache.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.ProgressDialog;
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

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.MultiLevelExpIndListAdapter;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.ReceiverList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.DividerItemDecoration;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class StaffSelectFragment extends BaseFragment {
    protected MultiLevelExpIndListAdapter mAdapter;
    /**
     * Selection store owned by the parent fragment, so other views using the same parent share one
     * selection.
     */
    protected RecvCache mCache;
    private LinearLayoutManager mLayoutManager;

    public StaffSelectFragment() {
    }

    public static StaffSelectFragment newInstance() {
        return new StaffSelectFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_staff_select, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the parent does not implement RecvCache. With no
        // parent, the cast succeeds on null and the first cache call fails instead.
        mCache = (RecvCache) getParentFragment();

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // mAdapter must be set before any click listener or fetchList runs, because they all go
        // through this field.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_line));
        mRecyclerView.addItemDecoration(itemDecoration);
        // The initial entries are added only after the adapter is attached, so the RecyclerView is
        // notified and draws them.
        mAdapter.addAll(Utils.getNodes(getContext()));
    }

    /**
     * Called once from onActivityCreated; a subclass can override it to supply a different
     * adapter.
     */
    public MultiLevelExpIndListAdapter getAdapter() {
        return new StaffAdapter();
    }

    /**
     * Assigned by the injector during ButterKnife.inject in onCreateView, so it is non-null from
     * onActivityCreated on.
     */
    RecyclerView mRecyclerView;

    class StaffAdapter extends MultiLevelExpIndListAdapter {
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            // The view type comes from getItemViewType: 1 for a leaf row, and anything else (0)
            // for a node row.
            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_recvitem_select, parent, false);
                    viewHolder = new ItemViewHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_recvnode_select, parent, false);
                    viewHolder = new NodeViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The click listeners below capture this item and this bind's position.
            final Receiver item = (Receiver) getItemAt(position);
            if (isNode(item)) {
                NodeViewHolder nodeViewHolder = (NodeViewHolder) viewHolder;
                nodeViewHolder.text.setText(item.txName);
                // The indicator is activated when the item's isGroup field is false.
                nodeViewHolder.collapsed.setActivated(!item.isGroup);
                // Indents by depth in pixels, e.g. level 2 gives a 40px left padding.
                nodeViewHolder.itemView.setPadding(item.level * 20, 0, 0, 0);
                nodeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Children are fetched only while a group has none. A type 9 node fetches
                        // two child lists, types 10 and 11; any other node fetches type 12. Once
                        // children exist, a tap only toggles expansion.
                        if (item.isGroup() && (item.getChildren() == null || item.getChildren().isEmpty())) {
                            if (item.getType() == 9) {
                                fetchList(10, position);
                                fetchList(11, position);
                            } else {
                                fetchList(12, position);
                            }
                        } else {
                            mAdapter.toggleGroup(position);
                        }
                    }
                });
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.text.setText(item.txUserName);
                // The check state comes from the shared cache, not the adapter, so it stays
                // correct after rows are recycled.
                itemViewHolder.check.setActivated(mCache.contains(item));
                itemViewHolder.itemView.setPadding(item.level * 20, 0, 0, 0);
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        updateChecked(item, position);
                    }
                });
            }
        }

        @Override public int getItemViewType(int position) {
            Receiver item = (Receiver) getItemAt(position);
            return isNode(item) ? 0 : 1;
        }

        /**
         * Only types 9, 10 and 11 are nodes; every other type is rendered as a selectable leaf.
         */
        public boolean isNode(Receiver item) {
            return item.type == 9 ||
                    item.type == 10 ||
                    item.type == 11;
        }

        class NodeViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            ImageView collapsed;

            public NodeViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView text;
            public ImageView check;

            public ItemViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Shows a blocking progress dialog and requests receivers of the given type under the parent's
     * txID. On success, the results are attached to the parent tagged with that type and the group
     * at position is expanded. Both callbacks do nothing once the fragment is detached, so they
     * never call getActivity or getContext on a detached fragment.
     */
    protected void fetchList(final int type, final int position) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "正在加载");
        final Receiver parent = (Receiver) mAdapter.getItemAt(position);
        XRequest<ReceiverList> request = getRequestManager().fetchReceivers(type, parent.txID, new Response.Listener<ReceiverList>() {
                    @Override public void onResponse(ReceiverList receiverList) {
                        if (isAdded()) {
                            LogUtils.debug("response>>>" + receiverList.receivers);
                            parent.addChildren(receiverList.receivers, type);
                            mAdapter.expandGroup(position);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded()) {
                            progressDialog.dismiss();
                            // An AuthError sends the user back to login; any other error shows the
                            // message that ErrorHandler derives from it.
                            if (volleyError instanceof AuthError) {
                                LoginActivity.authErrorRedirect(getActivity());
                            } else {
                                Toaster.show(getContext(), ErrorHandler.getErrorMsg(getContext(), volleyError));
                            }
                        }
                    }
                }
        );
        request.setTag(getActivity());
        addRequest(request);
    }

    @Override public void onResume() {
        super.onResume();
        // Rebinds every row so check marks reflect selections changed while this fragment was not
        // visible.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the receiver's membership in the cache and rebinds only that row, so its check
     * indicator flips without redrawing the list.
     */
    protected void updateChecked(Receiver node, int position) {
        if (mCache.contains(node)) {
            mCache.remove(node);
        } else {
            mCache.add(node);
        }
        mAdapter.notifyItemChanged(position);
    }
}
