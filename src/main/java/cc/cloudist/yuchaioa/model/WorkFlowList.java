package cc.cloudist.yuchaioa.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of workflows from the ag_GetMy* agents:
 * {"@toplevelentries":N,"viewentry":[{title,current,lastTime,lastAuthor,type,day,info}]}.
 * count is the number of workflows on the page.
 */
public class WorkFlowList implements XParser {

    @SerializedName("viewentry")
    public ArrayList<WorkFlow> workFlows = new ArrayList<>();
    public int count;

    @Override
    public void parse(String body) throws Exception {
        WorkFlowList page = new Gson().fromJson(body, WorkFlowList.class);
        if (page.workFlows != null) {
            workFlows.addAll(page.workFlows);
        }
        count = workFlows.size();
    }
}
