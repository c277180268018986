/*
 * Reads the approval history from a JSONP answer. Utils.jsonp2json strips the callback wrapper,
 * Gson fills a throwaway instance of this class, and that instance's rows are appended to this
 * object's list.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The approval history of a workflow, from the JSONP answer
 * hello({"history":[{"node":..,"user":..,"time":..,"action":..,"opinion":..}]}).
 */
public class WorkFlowHistoryList implements XParser {

    public ArrayList<History> history = new ArrayList<>();

    @Override
    public void parse(String body) throws Exception {
        WorkFlowHistoryList list = new Gson().fromJson(Utils.jsonp2json(body), WorkFlowHistoryList.class);
        // Guards against Gson leaving the list null, for example on "history":null; the list then
        // stays empty instead of failing.
        if (list.history != null) {
            history.addAll(list.history);
        }
    }

    public static class History {
        public String node;
        public String user;
        public String time;
        public String action;
        public String opinion;
    }
}
