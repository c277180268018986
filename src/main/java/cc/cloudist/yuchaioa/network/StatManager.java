package cc.cloudist.yuchaioa.network;

import android.os.Build;

import cc.cloudist.yuchaioa.model.LoginStat;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Records a login (who, when, on which device) on the OA server.
 */
public class StatManager {

    public static void sendLoginStat() {
        // the request puts the values in the URL as they are, so they are encoded here
        LoginStat stat = new LoginStat();
        stat.userId = URLEncoder.encode(PrefUtils.getUserId());
        stat.username = URLEncoder.encode(PrefUtils.getSUserName());
        stat.loginDate = URLEncoder.encode(Utils.format.format(new Date()));
        stat.loginMachine = URLEncoder.encode(Build.MODEL);
        RequestManager manager = RequestManager.getInstance();
        manager.addToRequestQueue(manager.sendLoginStat(stat, new Response.Listener<LoginStat>() {
            @Override
            public void onResponse(LoginStat response) {
                LogUtils.debug("login stat sent");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("login stat: " + error);
            }
        }));
    }
}
