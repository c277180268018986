/*
 * Connects a web page's request to pick people with the native picker. The constructor parses the
 * page's JSON once, and startSelectOrg opens RecvSelectActivity under id 1001 and subscribes to
 * BusProvider. The bus result is turned into a jQuery script that is posted back as event 1004
 * under the key "operation". A result is only received after startSelectOrg has run, and the
 * helper unregisters itself on event 1001 or 1002.
 */
package cc.cloudist.yuchaioa.utils;

import android.content.Context;
import android.os.Bundle;

import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.model.Receiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectOrgHelper {

    public SelectOrgHelper(Context context, String selectOrginfo)
    {
        mContext = context;
        mCurrentInfo = null;
        Type type = new TypeToken<SelectOrgInfo>(){}.getType();
        Gson gson=new Gson();
        // Gson gives null for null input; mCurrentInfo is then null and startSelectOrg does
        // nothing.
        mCurrentInfo = gson.fromJson(selectOrginfo,type);
    }

    public void startSelectOrg()
    {
        if(mCurrentInfo != null)
        {
            // Select "U" asks for people only and Multiple "1" allows several picks, both
            // case-insensitive. Both fields must be present, since equalsIgnoreCase is called on
            // them.
            boolean noGroup = mCurrentInfo.Select.equalsIgnoreCase("U");
            boolean multiple = mCurrentInfo.Multiple.equalsIgnoreCase("1");
            RecvSelectActivity.startFromWeb(1001 , mContext , noGroup , multiple , mCurrentInfo.receivers );
            BusProvider.getInstance().register(this);
        }

    }

    public void onEventMainThread(BusProvider.BusEvent event)
    {
        if(event.eventId == 1001)
        {
            //选人结果
            ArrayList<Receiver> list = event.data.getParcelableArrayList("receivers");
            onSelectResult(list);
            BusProvider.getInstance().unregister(this);
        }else if(event.eventId == 1002)
        {
            BusProvider.getInstance().unregister(this);
        }
    }


    private void onSelectResult(ArrayList<Receiver> receivers)
    {
        if(receivers != null ) {
            LogUtils.debug("select ok size=" + receivers.size());
            // FieldName holds two input names split by '|', name field first and mail field
            // second, so it must contain a '|'. Each name is escaped twice: a.b becomes a\.b for
            // jQuery, then a\\.b inside the JS literal, which JS reads back as a\.b.
            final String returnUserName = jsString(Utils.jqSelector(mCurrentInfo.FieldName.split("\\|")[0])); //姓名名
            final String returnDominName = jsString(Utils.jqSelector(mCurrentInfo.FieldName.split("\\|")[1]));//邮箱名
            String callbackStr = "";
            // A CallBackName of "false" skips the callback. Any other value is called as a global
            // function with no arguments after both fields are set.
            if( !mCurrentInfo.CallBackName.equalsIgnoreCase("false"))
            {
                callbackStr = "window['" + jsString(mCurrentInfo.CallBackName) + "']();";
            }
            String opera =String.format("$('input[name=%1$s]').val('%2$s');$('input[name=%3$s]').val('%4$s');%5$s"
                    .replace("\\", "\\\\").replace("$(", "$(")
                    , returnUserName,jsString(Utils.getUserNameString(receivers)), returnDominName,jsString(Utils.getDominNameString(receivers)),callbackStr);
            Bundle extra = new Bundle();
            extra.putString("operation",opera);
            BusProvider.getInstance().post(new BusProvider.BusEvent(1004,extra));
            LogUtils.debug("post opera="+opera);

        }
    }

    // 转义单引号字符串中的内容
    private static String jsString(String value)
    {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    public class SelectOrgInfo
    {
        public String Multiple;
        public String CallBackName;
        public String FieldName;
        public String Select;
        public ArrayList<Receiver> receivers;
    }


    public Context mContext;
    public SelectOrgInfo mCurrentInfo;
}
