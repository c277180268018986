/*
 * Flat node picker built on StaffSelectFragment. Each row toggles a Receiver in the shared mCache.
 * Removing a node happens at once, while adding one first asks for confirmation in a dialog. After
 * either change the whole list is redrawn, so every check icon reflects mCache.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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

public class NodeSelectFragment extends StaffSelectFragment {

    /**
     * Takes no arguments, unlike DepartSelectFragment.newInstance.
     */
    public static NodeSelectFragment newInstance() {
        NodeSelectFragment fragment = new NodeSelectFragment();
        return fragment;
    }

    @Override
    public MultiLevelExpIndListAdapter getAdapter() {
        return new NodeAdapter();
    }

    /**
     * Every row uses one layout and one holder, whatever its view type.
     */
    class NodeAdapter extends MultiLevelExpIndListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expand_recvitem_select, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Receiver node = (Receiver) getItemAt(position);
            ViewHolder nodeHolder = (ViewHolder) holder;
            // The check state comes from mCache on each bind, so recycled rows show the right
            // selection.
            nodeHolder.check.setActivated(mCache.contains(node));
            nodeHolder.text.setText(node.txName);
            nodeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting needs no confirmation. Selecting adds the node only if the
                    // dialog's OK button is pressed, and Cancel leaves mCache unchanged.
                    if (mCache.contains(node)) {
                        mCache.remove(node);
                        // The whole data set is notified because this handler has no row position.
                        NodeAdapter.this.notifyDataSetChanged();
                    } else {
                        new AlertDialog.Builder(getContext()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCache.add(node);
                                NodeAdapter.this.notifyDataSetChanged();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).setMessage(getString(R.string.node_select_confirm, node.txName)).show();
                    }
                }
            });

        }

        /**
         * Holder whose text and check fields are bound by ButterKnife.inject in its constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView text;
            public ImageView check;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }
        }
    }
}
