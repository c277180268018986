package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.WorkFlowListAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One tab of the workflow screen: 0 the pending workflows of every node, 1 my transactions and 2
 * the workflows I handled (both of the current node, 20 a page), each together with the unified
 * to-do items of the same kind. Rows are sorted newest first under sticky month headers; pull to
 * refresh, scroll to the end for the next page.
 */
public class WorkFlowFragment extends BaseFragment {
    /**
     * The pending workflows of the latest tab-0 load. The detail screens look up a row's aid here
     * by its cid.
     */
    public static ArrayList<WorkFlow> mPendingWorkList = new ArrayList<>();

    private int mIndexType;
    private SwipeRefreshLayout mRefreshLayout;
    private StickyListHeadersListView mListView;
    private WorkFlowListAdapter mAdapter;
    private FooterView mFooterView;

    private ArrayList<WorkFlow> mWorkFlows = new ArrayList<>();
    private ArrayList<WorkFlow> mTodos = new ArrayList<>();
    /**
     * Requests of the current load still running; paging waits until it is 0.
     */
    private int mRunning = 0;
    private boolean mLastPage = false;
    /**
     * The node the lists of tabs 1 and 2 were loaded for; another node on resume reloads them.
     */
    private String mNode;

    /**
     * autoSign "1" is WorkFlowActivity's sign-in view, which shows the pending tab; it needs
     * nothing more here.
     */
    public static WorkFlowFragment newInstance(int indexType, String autoSign) {
        WorkFlowFragment fragment = new WorkFlowFragment();
        Bundle args = new Bundle();
        args.putInt("index_type", indexType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow, container, false);
        mRefreshLayout = ButterKnife.findById(view, R.id.swipe_refresh_layout);
        mListView = ButterKnife.findById(view, R.id.list_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIndexType = getArguments().getInt("index_type");
        mAdapter = new WorkFlowListAdapter(getActivity(), mIndexType);
        mFooterView = new FooterView(getActivity());
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mRunning == 0 && !mLastPage
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    mFooterView.showProgress();
                    fetchWorkFlows(mWorkFlows.size() + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mFooterView.showProgress();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNode != null && mIndexType != 0 && !mNode.equals(PrefUtils.getSNode())) {
            mFooterView.showProgress();
            refresh();
        }
    }

    private void refresh() {
        getRequestManager().getRequestQueue().cancelAll(this);
        mRunning = 0;
        mNode = PrefUtils.getSNode();
        mWorkFlows.clear();
        mTodos.clear();
        mLastPage = false;
        fetchWorkFlows(1);
        fetchTodos();
    }

    /**
     * Tab 0 asks every node for all its pending workflows at once; tabs 1 and 2 fetch the page of
     * 20 that starts at start (1-based). A page shorter than 20 is the last one.
     */
    private void fetchWorkFlows(final int start) {
        if (mIndexType == 0) {
            final String[] nodes = Constants.ENV_DEV ? PrefUtils.nodeListsDev : PrefUtils.nodeLists;
            final ArrayList<WorkFlow> pending = new ArrayList<>();
            final int[] answered = {0};
            for (String node : nodes) {
                String host = Constants.ENV_DEV ? "oadev01.example" : Utils.getServerHost(Utils.getNodeServerId(node));
                send(getRequestManager().fetchWorkFlowListAllNode(host, node, 0, 1, 1000,
                        new Response.Listener<WorkFlowList>() {
                            @Override
                            public void onResponse(WorkFlowList workFlowList) {
                                pending.addAll(workFlowList.workFlows);
                                if (++answered[0] == nodes.length) {
                                    mPendingWorkList = pending;
                                    mWorkFlows.addAll(pending);
                                    mLastPage = true;
                                }
                                done();
                            }
                        }, new ErrorListener(start)));
            }
        } else {
            send(getRequestManager().fetchWorkFlowList(mIndexType, start, 20,
                    new Response.Listener<WorkFlowList>() {
                        @Override
                        public void onResponse(WorkFlowList workFlowList) {
                            mWorkFlows.addAll(workFlowList.workFlows);
                            mLastPage = workFlowList.count < 20;
                            done();
                        }
                    }, new ErrorListener(start)));
        }
    }

    /**
     * The unified to-do items of this tab's kind, read as WorkFlowSearchListFragment reads them.
     */
    private void fetchTodos() {
        ApiRequest request = getRequestManager().fetYcCloudTodo("", mIndexType, 1, 1000, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONArray todos = new JSONObject(response.toString()).getJSONObject("P_INSTANCE_RECORD")
                            .getJSONObject("INSTANCE_PAGE_RECORD")
                            .getJSONArray("INSTANCE_PAGE_RECORD_ITEM");
                    for (int i = 0; i < todos.length(); i++) {
                        JSONObject todo = todos.getJSONObject(i);
                        WorkFlow workFlow = new WorkFlow();
                        workFlow.setTitle(todo.getString("TITLE"));
                        workFlow.setLastTime(todo.getString("CREATE_TIME") + ":00");
                        workFlow.setLastAuthor(todo.getString("CREATOR_NAME"));
                        workFlow.setInfo("统一待办| " + "示例云" + "|" + "http://portal.example" + todo.getString("FORMURL"));
                        workFlow.setCurrent(todo.getString("ACTIVITY_LABEL"));
                        workFlow.setType("工作流程");
                        workFlow.setDay("0天");
                        mTodos.add(workFlow);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                done();
            }
        }, new ErrorListener(0));
        send(request);
    }

    private void send(Request request) {
        mRunning++;
        request.setTag(this);
        addRequest(request);
    }

    /**
     * One request of the load has answered: the rows so far, newest first.
     */
    private void done() {
        mRunning--;
        if (!isAdded()) {
            return;
        }
        ArrayList<WorkFlow> rows = new ArrayList<>(mWorkFlows);
        rows.addAll(mTodos);
        Collections.sort(rows, new Comparator<WorkFlow>() {
            @Override
            public int compare(WorkFlow a, WorkFlow b) {
                return b.lastTime.compareTo(a.lastTime);
            }
        });
        mAdapter.clear();
        mAdapter.addAll(rows);
        if (mRunning == 0) {
            mRefreshLayout.setRefreshing(false);
            if (rows.isEmpty()) {
                mFooterView.showText(R.string.empty);
            } else {
                mFooterView.showNone();
            }
        }
    }

    /**
     * Stops the load and offers a retry of the failed page (start 0: the to-do items), or goes to
     * the login screen when the session has expired.
     */
    private class ErrorListener implements Response.ErrorListener {
        private final int mStart;

        ErrorListener(int start) {
            mStart = start;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            getRequestManager().getRequestQueue().cancelAll(WorkFlowFragment.this);
            mRunning = 0;
            if (!isAdded()) {
                return;
            }
            mRefreshLayout.setRefreshing(false);
            if (error instanceof AuthError) {
                LoginActivity.authErrorRedirect(getActivity());
            } else {
                mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error), new FooterView.CallBack() {
                    @Override
                    public void callBack(View view) {
                        mFooterView.showProgress();
                        if (mStart == 1 || mStart == 0) {
                            refresh();
                        } else {
                            fetchWorkFlows(mStart);
                        }
                    }
                });
            }
        }
    }
}
