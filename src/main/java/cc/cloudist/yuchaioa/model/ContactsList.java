/*
 * Gson target with a result string and a dataList wrapper whose contacts arrive under the
 * UserInfoAddressBook key.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsList {
    public String result;
    public Wrap dataList;

    public class Wrap {
        @SerializedName("UserInfoAddressBook")
        public ArrayList<Contacts> contactsList;
    }
}
