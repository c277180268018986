package cc.cloudist.yuchaioa.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over a tree shown as a flat list. An item whose isGroup() is true is
 * collapsed (its children are not in the list). The list is always rebuilt from the items'
 * current children, so children fetched after a row was shown appear when it is expanded.
 * An expand or a collapse binds every row again, as rows keep the position they were bound at.
 */
public abstract class MultiLevelExpIndListAdapter extends RecyclerView.Adapter {

    public interface ExpIndData {
        List<? extends ExpIndData> getChildren();

        boolean isGroup();

        void setIsGroup(boolean status);

        void setGroupSize(int size);
    }

    private final List<ExpIndData> mData = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ExpIndData getItemAt(int position) {
        return mData.get(position);
    }

    /**
     * Adds the given items as top-level rows (collapsed ones show no children).
     */
    public void addAll(Collection<? extends ExpIndData> items) {
        int start = mData.size();
        for (ExpIndData item : items) {
            mData.add(item);
            if (!item.isGroup()) {
                addVisible(item, mData);
            }
        }
        notifyItemRangeInserted(start, mData.size() - start);
    }

    public void toggleGroup(int position) {
        if (mData.get(position).isGroup()) {
            expandGroup(position);
        } else {
            collapseGroup(position);
        }
    }

    /**
     * Shows the item's children (and theirs, for children already expanded). An item already
     * expanded is re-synced, so children added since are shown too. Without children it stays
     * collapsed.
     */
    public void expandGroup(int position) {
        ExpIndData item = mData.get(position);
        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return;
        }
        removeShown(position);
        item.setIsGroup(false);
        item.setGroupSize(0);
        List<ExpIndData> visible = new ArrayList<>();
        addVisible(item, visible);
        mData.addAll(position + 1, visible);
        notifyDataSetChanged();
    }

    private void collapseGroup(int position) {
        ExpIndData item = mData.get(position);
        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return;
        }
        int shown = removeShown(position);
        item.setIsGroup(true);
        item.setGroupSize(shown);
        notifyDataSetChanged();
    }

    /**
     * Items compare by identity here: two rows may be equal() (same name) and still differ.
     */
    private int removeShown(int position) {
        Set<ExpIndData> descendants = Collections.newSetFromMap(new IdentityHashMap<ExpIndData, Boolean>());
        addAllDescendants(mData.get(position), descendants);
        int end = position + 1;
        while (end < mData.size() && descendants.contains(mData.get(end))) {
            end++;
        }
        mData.subList(position + 1, end).clear();
        return end - position - 1;
    }

    private static void addVisible(ExpIndData item, List<ExpIndData> out) {
        if (item.getChildren() == null) {
            return;
        }
        for (ExpIndData child : item.getChildren()) {
            out.add(child);
            if (!child.isGroup()) {
                addVisible(child, out);
            }
        }
    }

    private static void addAllDescendants(ExpIndData item, Set<ExpIndData> out) {
        if (item.getChildren() == null) {
            return;
        }
        for (ExpIndData child : item.getChildren()) {
            if (out.add(child)) {
                addAllDescendants(child, out);
            }
        }
    }
}
