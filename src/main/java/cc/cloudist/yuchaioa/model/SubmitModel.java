/*
 * Carries one workflow submission step (action names, selection type and current step ID) with the
 * candidate users for it, and passes them between Android components as a Parcel. User is a nested
 * Parcelable with its own creator, so the user list is written and read as a typed list.
 * getReceivers converts the users into bare Receiver objects holding only a name and mail.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubmitModel extends Model implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SubmitModel> CREATOR = new Parcelable.Creator<SubmitModel>() {
        @Override
        public SubmitModel createFromParcel(Parcel source) {
            return new SubmitModel(source);
        }

        @Override
        public SubmitModel[] newArray(int size) {
            return new SubmitModel[size];
        }
    };

    //动作名称
    public String actName;
    //上一动作
    public String prevactName;
    //跳转动作
    public String transiName;
    //选择类型 单选(SeaType=0) 多选(SeaType=1)(JSON 支持多选)
    public String selectType;
    //当前环节ID
    public String actID;
    //当前环节ID来的用户列表
    public ArrayList<User> userList;

    /**
     * The only constructor reads from a Parcel, in the same order writeToParcel writes; a null
     * userList written by writeTypedList reads back as null.
     */
    protected SubmitModel(Parcel in) {
        actName = in.readString();
        prevactName = in.readString();
        transiName = in.readString();
        selectType = in.readString();
        actID = in.readString();
        userList = in.createTypedArrayList(SubmitModel.User.CREATOR);
    }

    @Override
    public String toString() {
        return "SubmitModel{" +
                "actName='" + actName + '\'' +
                ", prevactName='" + prevactName + '\'' +
                ", transiName='" + transiName + '\'' +
                ", selectType='" + selectType + '\'' +
                ", actID='" + actID + '\'' +
                ", userList=" + userList +
                '}';
    }

    /**
     * Returns an empty list, not null, when userList is null. Users whose userId is empty are
     * skipped, and userId must be non-null because equals is called on it. Each Receiver gets only
     * txName and txDominoMail, so its getDominName yields the part of the mail before '@'; level,
     * type and isGroup keep their defaults of 0, 0 and true.
     */
    public ArrayList<Receiver> getReceivers(){
        ArrayList<Receiver> receivers = new ArrayList<>();
        if (userList != null) {
            for (User user : userList) {
                if (!user.userId.equals("")) {
                    Receiver receiver = new Receiver();
                    receiver.txName = user.userName;
                    receiver.txDominoMail = user.userMail;
                    receivers.add(receiver);
                }
            }
        }
        return receivers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actName);
        dest.writeString(prevactName);
        dest.writeString(transiName);
        dest.writeString(selectType);
        dest.writeString(actID);
        dest.writeTypedList(userList);
    }

    /**
     * One candidate user plus optional proxy details; the two boolean flags hold selection state
     * and travel through the Parcel as single bytes.
     */
    public static class User implements Parcelable {
        public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };
        //UserID
        public String userId;
        //UserName
        public String userName;
        //UserMail
        public String userMail;
        //Proxy 是否允许代执行
        // "1" 部分授权  "0" 拱绕这个用户 "2" 完全授权
        public String proxy;
        //Proxyname
        public String pUserName;
        //ProxyId
        public String pUserId;
        //默认是否选中
        public boolean proxyChecked  = false;
        public boolean checked = false;


        protected User(Parcel in) {
            userId = in.readString();
            userName = in.readString();
            userMail = in.readString();
            proxy = in.readString();
            pUserName = in.readString();
            pUserId = in.readString();
            // Any nonzero byte reads back as true, matching the 1 or 0 written by writeToParcel.
            proxyChecked = in.readByte() != 0;
            checked = in.readByte() != 0;
        }

        @Override
        public String toString() {
            return "User{" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userMail='" + userMail + '\'' +
                    ", proxy='" + proxy + '\'' +
                    ", pUserName='" + pUserName + '\'' +
                    ", pUserId='" + pUserId + '\'' +
                    ", proxyChecked=" + proxyChecked +
                    ", checked=" + checked +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must mirror the Parcel constructor exactly, including the two
            // trailing flag bytes.
            dest.writeString(userId);
            dest.writeString(userName);
            dest.writeString(userMail);
            dest.writeString(proxy);
            dest.writeString(pUserName);
            dest.writeString(pUserId);
            dest.writeByte((byte) (proxyChecked ? 1 : 0));
            dest.writeByte((byte) (checked ? 1 : 0));
        }

    }
}
