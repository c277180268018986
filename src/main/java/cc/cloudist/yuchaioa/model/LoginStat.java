/*
 * Gson target that maps the VL_USERID, VL_USERNAME, VL_LOGINDATE and VL_LOGINMACHINE keys to four
 * strings.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.annotations.SerializedName;

public class LoginStat {
    @SerializedName("VL_USERID")
    public String userId;
    @SerializedName("VL_USERNAME")
    public String username;
    @SerializedName("VL_LOGINDATE")
    public String loginDate;
    @SerializedName("VL_LOGINMACHINE")
    public String loginMachine;
}
