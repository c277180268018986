/*
 * Represents one entry of an organization tree of departments, groups and people, and implements
 * both Android's Parcelable and the ExpIndData methods of a multi-level expandable list adapter.
 * addChildren turns a flat list of entries into a tree under this object, linking each entry to
 * the node whose txID equals its txParent. Each attached child gets its parent's level plus one.
 * writeToParcel and the Parcel constructor must keep the same field order, with children nested
 * recursively. Equality and hashing use txName alone; init normalizes the name and getDominName
 * derives a mail name.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cc.cloudist.yuchaioa.adapter.MultiLevelExpIndListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class Receiver extends Model implements Parcelable
        , MultiLevelExpIndListAdapter.ExpIndData {

    /**
     * Rebuilds instances through the Parcel constructor; the same creator is reused for the nested
     * child list, so a whole subtree comes back in one read.
     */
    public static final Parcelable.Creator<Receiver> CREATOR = new Parcelable.Creator<Receiver>() {
        @Override
        public Receiver createFromParcel(Parcel source) {
            return new Receiver(source);
        }
        @Override
        public Receiver[] newArray(int size) {
            return new Receiver[size];
        }
    };
    public String txID;             //ID
    public String txName;           //名称
    public String txParent;         //父节点
    public String txDominoMail;     //dominoMail
    public String txlDominoServers; //DominoServers
    public String txDominoServer;   //DominoServer
    public String txSequence;       //同一父节点下顺序
    public String txFullName;       //全路径名称
    public String txNode;           //节点类型(Department人员/Group群组)
    public String txUserName;       //Notes用户名
    public String txLoginName;      //访问登陆帐号(8位+JGH OR X+8位)
    public String nmUser;           //nmUser
    /**
     * Null until the first addChild or addChildren call, so getChildren returns null for a node
     * that was never given children.
     */
    public ArrayList<Receiver> mChildren;
    /**
     * Starts true for every new instance and init sets it back to true; it is not written to the
     * Parcel, so a restored object also has true.
     */
    public boolean isGroup = true;
    public int groupSize;
    /**
     * Depth in the tree: 0 for a root, and addChild sets each child to its parent's level plus
     * one.
     */
    public int level = 0;
    public int type;
    public String value;
    public String Name;

    public Receiver() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later read.
     */
    protected Receiver(Parcel in) {
        txID = in.readString();
        txName = in.readString();
        txParent = in.readString();
        txDominoMail = in.readString();
        txlDominoServers = in.readString();
        txDominoServer = in.readString();
        txSequence = in.readString();
        txFullName = in.readString();
        txNode = in.readString();
        txUserName = in.readString();
        txLoginName = in.readString();
        nmUser = in.readString();
        mChildren = in.createTypedArrayList(Receiver.CREATOR);
        groupSize = in.readInt();
        level = in.readInt();
        type = in.readInt();
        value = in.readString();
        Name = in.readString();
    }

    /**
     * Lazily creates the child list, then stamps the depth: adding to a parent at level 1 gives
     * the child level 2. The level is copied at this moment, so changing the parent's level later
     * does not update existing children.
     */
    public void addChild(Receiver receiver) {
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }

        //等级控制,父部门的等级+1
        receiver.level = level + 1;
        mChildren.add(receiver);
    }

    /**
     * Builds the tree depth-first with a stack. Each popped node scans what is left of
     * allReceiver, adopts every matching entry, pushes it for its own scan and removes it from the
     * list. The caller's list is modified, and entries that never find a reachable parent stay in
     * it. Example: with this.txID "A" and the list [B(parent A), C(parent B), D(parent empty)], A
     * gets children B and D one level down, and C ends up under B two levels down.
     */
    public void addChildren(ArrayList<Receiver> allReceiver, int type) {
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }

        //根据txId映射
        HashMap<String, Receiver> receiverHashMap = new HashMap<>();
        // Every entry gets the given type, including entries that end up unattached.
        for (Receiver receiver : allReceiver) {
            receiver.type = type;
            receiverHashMap.put(receiver.txID, receiver);
        }

        Stack<Receiver> stack = new Stack<>();
        // The first node popped is this object, so it scans the full list before anything is
        // removed.
        stack.push(this);
        while (!stack.empty()) {
            Receiver parent = stack.pop();
            Iterator<Receiver> it = allReceiver.iterator();
            while (it.hasNext()) {
                Receiver child = it.next();
                // An entry with an empty or null txParent matches whichever node is scanning;
                // because this object scans first, all such entries land directly under it.
                if (TextUtils.equals(parent.txID, child.txParent) ||
                        TextUtils.isEmpty(child.txParent)) {
                    parent.addChild(child);
                    stack.push(child);
                    // Removing through the iterator lets the scan continue without a
                    // ConcurrentModificationException and means an entry is attached to one parent
                    // only.
                    it.remove();
                }
            }
        }
    }

    @Override
    public List<? extends MultiLevelExpIndListAdapter.ExpIndData> getChildren() {
        return mChildren;
    }

    @Override
    public boolean isGroup() {
        return isGroup;
    }

    @Override
    public void setIsGroup(boolean status) {
        isGroup = status;
    }

    @Override
    public void setGroupSize(int size) {
        groupSize = size;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(txID);
        dest.writeString(txName);
        dest.writeString(txParent);
        dest.writeString(txDominoMail);
        dest.writeString(txlDominoServers);
        dest.writeString(txDominoServer);
        dest.writeString(txSequence);
        dest.writeString(txFullName);
        dest.writeString(txNode);
        dest.writeString(txUserName);
        dest.writeString(txLoginName);
        dest.writeString(nmUser);
        dest.writeTypedList(mChildren);
        dest.writeInt(groupSize);
        dest.writeInt(level);
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(Name);
    }

    @Override
    public String toString() {
        return "Receiver{" +
                "txID='" + txID + '\'' +
                ", txName='" + txName + '\'' +
                ", txParent='" + txParent + '\'' +
                ", txDominoMail='" + txDominoMail + '\'' +
                ", txlDominoServers='" + txlDominoServers + '\'' +
                ", txDominoServer='" + txDominoServer + '\'' +
                ", txSequence='" + txSequence + '\'' +
                ", txFullName='" + txFullName + '\'' +
                ", txNode='" + txNode + '\'' +
                ", txUserName='" + txUserName + '\'' +
                ", txLoginName='" + txLoginName + '\'' +
                ", nmUser='" + nmUser + '\'' +
                ", value='" + value + '\'' +
                ", Name='" + Name + '\'' +
                ", mChildren=" + mChildren +
                ", isGroup=" + isGroup +
                ", groupSize=" + groupSize +
                ", level=" + level +
                ", type=" + type +
                '}';
    }

    /**
     * Two receivers are equal when their txName values are equal or both null, whatever their txID
     * or children; hashCode uses the same single field, so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Receiver receiver = (Receiver) o;

        return txName != null ? txName.equals(receiver.txName) : receiver.txName == null;

    }

    @Override
    public int hashCode() {
        return txName != null ? txName.hashCode() : 0;
    }

    /**
     * Resets isGroup to true and falls back to txUserName when txName is null or empty; since
     * equals and hashCode use txName, this changes how the entry compares.
     */
    public void init() {
        isGroup = true;
        if (TextUtils.isEmpty(txName)) {
            txName = txUserName;
        }
    }

    public String getDominName() {
        String result = "";
        if (!TextUtils.isEmpty(value)) {
            result = value;
        } else if (!TextUtils.isEmpty(txDominoMail)) {
            String[] split = txDominoMail.split("@");
            result = split[0];
        }
        return result;
    }
}
