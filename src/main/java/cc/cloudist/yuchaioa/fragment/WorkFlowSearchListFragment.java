/*
 * Shows one search's results as a single list, newest first, merged from two sources: workflows
 * and unified to-do items. After the view is bound, onActivityCreated asks both sources for their
 * first page. Each answer is merged with the rows already in mAdapter, re-sorted and written back,
 * so the list ends the same whichever source answers first. Each source keeps its own row count
 * and has-more flag. The answers reopen canLoad, which lets a scroll to the end fetch the next
 * page of every source that has one. For type 0, workflows from every node gather in mAdapterTemp
 * before they are merged.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.WorkFlowListAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.utils.WorkFlowSearchHelper.SearchData;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowSearchListFragment extends BaseFragment {

    /**
     * Read from the host activity's "index_type" extra. 0 selects the per-node workflow fetch and
     * 1000-item to-do pages; any other value selects 20-item pages.
     */
    private int mWorkflowType = 0;
    /**
     * Node answers received in the current type-0 round. It is reset to 0 each time fetchWorkFlows
     * runs and compared with the node count to find the last answer.
     */
    int runTimes = 0;

    @InjectView(R.id.list_view)
    ListView mListView;

    /**
     * mAdapter backs the list the user sees; mAdapterTemp only collects type-0 node results until
     * every node has answered.
     */
    private WorkFlowListAdapter mAdapter;
    private WorkFlowListAdapter mAdapterTemp;
    private FooterView mFooterView;

    public SearchData mSearchData;
    /**
     * Position of the last visible row, footer included, updated on every scroll.
     */
    private int lastItemIndex;

    /**
     * Gate for loading on scroll. It is cleared when a request goes out, and set again from the
     * has-more flags when an answer or a to-do error arrives.
     */
    private boolean canLoad = false;

    /**
     * Rows each source has delivered to this search, so that each source's next page starts after
     * its own rows.
     */
    private int mWorkFlowCount = 0;
    private int mTodoCount = 0;
    /**
     * Whether each source has another page to load: false while its request is pending and after
     * its last page.
     */
    private boolean mWorkFlowMore = false;
    private boolean mTodoMore = false;

    /**
     * The search data travels in the fragment's arguments under "search_data", which
     * onActivityCreated reads back, so it survives the fragment being re-created.
     */
    public static WorkFlowSearchListFragment newInstance(SearchData data) {
        WorkFlowSearchListFragment fragment = new WorkFlowSearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_search_list, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWorkflowType = getActivity().getIntent().getIntExtra("index_type", 0);
        mSearchData = getArguments().getParcelable("search_data");

        mFooterView = new FooterView(getActivity());

        // The footer sits after the last data row and shows progress, nothing, an empty notice, or
        // an error with a retry.
        mListView.addFooterView(mFooterView);
        mAdapter = new WorkFlowListAdapter(getActivity(), mWorkflowType);
        mAdapterTemp = new WorkFlowListAdapter(getContext(), mWorkflowType);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads once the list has stopped and the last data row or the footer is visible.
                // For example, with 20 rows, first visible 12 and 9 visible, lastItemIndex is 20,
                // not below 19, so it loads if canLoad is set.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex >= mAdapter.getCount() - 1 && canLoad) {
                    mFooterView.showProgress();
                    // Each source that has more goes on after its own rows, e.g. 21 after 20
                    // workflows, whatever the other source added to the list.
                    if (mWorkFlowMore) {
                        fetchWorkFlows(mWorkFlowCount + 1);
                    }
                    if (mTodoMore) {
                        fetYcCloudTodo(mTodoCount + 1);//统一待办
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // First page for both sources. Start 1 is what makes the to-do request clear earlier content.
        fetchWorkFlows(1);
        fetYcCloudTodo(1);//统一待办
    }

    /**
     * Orders rows by lastTime, largest string first, by swapping in place in O(n²) steps; e.g.
     * "b","a","c" becomes "c","a","b" after i=0 and "c","b","a" after i=1. Strings compare
     * character by character, so this matches time order only while all lastTime values share one
     * format, and every row needs a non-null lastTime.
     */
    public void sort(ArrayList<WorkFlow> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(j).lastTime.compareTo(list.get(i).lastTime) > 0) {
                    WorkFlow temp = list.get(j);
                    list.set(j, list.get(i));
                    list.set(i, temp);
                }
            }
        }
    }




    /**
     * Asks for one to-do page from the given 1-based start, parses the answer into WorkFlow rows
     * and merges them into the list.
     */
    private void fetYcCloudTodo(final int start) {
        int limit = 20;

        if (mWorkflowType == 0) {
            limit = 1000;
        }
        final int pageSize = limit;

        // Both drop while the request is pending, so a scroll cannot send a second request for the
        // same page.
        canLoad = false;
        mTodoMore = false;
        if (isAdded()) {
            //clear list to show progress bar
            if (start == 1 && mWorkFlowCount == 0) {
                // A new search (start 1) starts from an empty list, so old results are not merged
                // in; a retry of the first page keeps the workflows already listed.
                mAdapter.clear();
            }
            mFooterView.showNone();
            ApiRequest request = RequestManager.getInstance().fetYcCloudTodo(mSearchData.subject,mWorkflowType, start, limit, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    //将json转换成workflow的List
                    String res = response.toString();
                    JSONArray todos;
                    ArrayList<WorkFlow> workFlowList = new ArrayList<WorkFlow>();
                    try {
                        // Items are read from P_INSTANCE_RECORD, then INSTANCE_PAGE_RECORD, then
                        // INSTANCE_PAGE_RECORD_ITEM. If any part is missing or malformed, the
                        // exception is only printed, and the rows built before it are still used.
                        todos = new JSONObject(res).getJSONObject("P_INSTANCE_RECORD")
                                .getJSONObject("INSTANCE_PAGE_RECORD")
                                .getJSONArray("INSTANCE_PAGE_RECORD_ITEM");

                        for (int i = 0; i < todos.length(); i++) {
                            JSONObject todo = todos.getJSONObject(i);
                            WorkFlow workFlow = new WorkFlow();
                            workFlow.setTitle(todo.getString("TITLE"));
                            //直接拼接":00"
                            workFlow.setLastTime(todo.getString("CREATE_TIME") + ":00");
                            workFlow.setLastAuthor(todo.getString("CREATOR_NAME"));
                            // The info holds three parts split by "|"; the last is the form's
                            // address on the portal host.
                            workFlow.setInfo("统一待办| " + "示例云" + "|" + "http://portal.example" + todo.getString("FORMURL"));
                            workFlow.setCurrent(todo.getString("ACTIVITY_LABEL"));
                            workFlow.setType("工作流程");
                            workFlow.setDay("0天");
                            workFlowList.add(workFlow);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Counted so that the next page starts right after these rows; e.g. 20 rows
                    // from start 1 make the count 20, and the next scroll asks for 21.
                    mTodoCount += workFlowList.size();
                    // A full page may have another after it; the workflows' own answer counts too,
                    // so one still pending or past its last page keeps its part of the gate shut.
                    mTodoMore = workFlowList.size() == pageSize;
                    canLoad = mWorkFlowMore || mTodoMore;

                    // An empty page shows the empty notice only when the list holds no workflows
                    // either.
                    if (workFlowList.size() == 0) {
                        if (mAdapter.getCount() == 0) {
                            mFooterView.showText(R.string.empty);
                        }
                    } else {
                        // The rows already listed are appended and the whole set is re-sorted, so
                        // to-do rows end up mixed with workflows by time.
                        workFlowList.addAll(mAdapter.getObjects());
                        sort(workFlowList);
                        mAdapter.clear();
                        mAdapter.addAll(workFlowList);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Set true on error as well, so a later scroll can try this page again.
                    mTodoMore = true;
                    canLoad = true;
                    if (isAdded()) {
                        if (error instanceof AuthError) {
                            // An auth failure sends the user to log in instead of showing the
                            // retry footer.
                            LoginActivity.authErrorRedirect(getActivity());
                        } else {
                            // Tapping the error footer asks for the same start again rather than
                            // the next page.
                            mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error), new FooterView.CallBack() {
                                @Override
                                public void callBack(View view) {
                                    fetYcCloudTodo(start);
                                    mFooterView.showProgress();
                                }
                            });
                        }
                    }
                }
            });
            RequestManager.getInstance().addToRequestQueue(request);
        }
    }




    /**
     * Type 0 sends one request per node, each for up to 1000 items. Results gather in mAdapterTemp
     * and are merged into mAdapter when the last node answers. Other types fetch one 20-item search
     * page.
     */
    private void fetchWorkFlows(final int start) {
        // Cleared in both branches, but only the other-types branch sets it again, so for type 0
        // the scroll listener never asks the nodes for a later page.
        mWorkFlowMore = false;
        if (mWorkflowType == 0) {
            runTimes = 0;
            final String[] nodeLists;
            if (Constants.ENV_DEV) {
                nodeLists = PrefUtils.nodeListsDev;
            } else {
                nodeLists = PrefUtils.nodeLists;
            }

            // One request goes to each node at once, and the answers can come back in any order.
            for (final String node : nodeLists) {
                String tmpHost;
                if (Constants.ENV_DEV) {
                    tmpHost = "oadev01.example";
                } else {
                    // Outside dev, each node's host is looked up from its server id; in dev every
                    // node uses the same host.
                    tmpHost = Utils.getServerHost(Utils.getNodeServerId(node));
                }

                canLoad = false;
                XRequest<WorkFlowList> request = getRequestManager().fetchWorkFlowListAllNode(tmpHost, node, mWorkflowType, start, 1000, new Response.Listener<WorkFlowList>() {
                    @Override
                    public void onResponse(WorkFlowList workFlowList) {
                        if (isAdded()) {
                            //clear list to show progress bar
                            if (start == 1 && runTimes == 0) {
                                mAdapterTemp.clear();
                            }

                            runTimes += 1;

                            // The last answer triggers the merge. An error answer is not counted,
                            // so if any node fails, the merge waits for the footer's retry, which
                            // resets runTimes and asks every node again.
                            if (runTimes == nodeLists.length) {

                                mFooterView.showNone();

                                // 将当前请求返回的数据写入mAdapterTemp
                                mAdapterTemp.addAll(workFlowList.workFlows);

                                ArrayList<WorkFlow> tempList = new ArrayList<>();
                                tempList.addAll(mAdapterTemp.getObjects());
                                // Set rather than added, since mAdapterTemp holds the rows of
                                // every node; e.g. 3 nodes with 5, 0 and 7 rows give 12.
                                mWorkFlowCount = tempList.size();

                                // The collected node results join the to-do items merged in
                                // earlier, newest first.
                                tempList.addAll(mAdapter.getObjects());
                                sort(tempList);
                                mAdapter.clear();
                                mAdapter.addAll(tempList);

                                //canLoad false after last request
                                if (!canLoad) {
                                    canLoad = false;
                                }
                                // An empty list after the merge means neither source has rows; the
                                // notice only shows for a first page.
                                if (mAdapter.getCount() == 0) {
                                    if (start == 1) {
                                        mFooterView.showText(R.string.empty);
                                    }
                                    canLoad = false;
                                }
                            } else {
                                // Earlier answers only collect in mAdapterTemp, and the visible
                                // list is not touched until the last one.
                                mAdapterTemp.addAll(workFlowList.workFlows);
                                //canLoad false after last request
                                if (!canLoad) {
                                    canLoad = false;
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            if (error instanceof AuthError) {
                                LoginActivity.authErrorRedirect(getActivity());
                            } else {
                                mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error), new FooterView.CallBack() {
                                    @Override
                                    public void callBack(View view) {
                                        fetchWorkFlows(start);
                                        mFooterView.showProgress();
                                    }
                                });
                            }
                        }
                    }
                });

                // Tagged with the fragment, which is the key Volley's cancelAll(tag) matches on.
                request.setTag(this);
                addRequest(request);
            }
        } else {

            canLoad = false;

            // Other types ask for one 20-row page, filtered by subject and by the two date texts.
            XRequest<WorkFlowList> request = getRequestManager().searchWorkFlowList(mWorkflowType, start, 20, mSearchData.subject, mSearchData.startTime, mSearchData.endTime, new Response.Listener<WorkFlowList>() {
                @Override
                public void onResponse(WorkFlowList workFlowList) {
                    if (isAdded()) {
                        mFooterView.showNone();

                        // judge whether is the last page
                        if (workFlowList.count == 0) {
                            if (mAdapter.getCount() == 0) {
                                mFooterView.showText(R.string.empty);
                            }
                            canLoad = mTodoMore;
                        } else {
                            mWorkFlowCount += workFlowList.count;
                            // Merged with the to-do items already listed and re-sorted, as the
                            // to-do answer does, so items that came first stay.
                            ArrayList<WorkFlow> rows = new ArrayList<>(workFlowList.workFlows);
                            rows.addAll(mAdapter.getObjects());
                            sort(rows);
                            mAdapter.clear();
                            mAdapter.addAll(rows);
                            // A full page of 20 may have another after it; e.g. 20 rows go on
                            // loading from 21, while 13 rows stop.
                            mWorkFlowMore = workFlowList.count < 20 ? false : true;
                            canLoad = mWorkFlowMore || mTodoMore;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the to-do error path, this leaves mWorkFlowMore false, so only the
                    // footer's retry asks for this page again.
                    if (isAdded()) {
                        if (error instanceof AuthError) {
                            LoginActivity.authErrorRedirect(getActivity());
                        } else {
                            mFooterView.showText(ErrorHandler.getErrorMsg(YuchaiApp.getApp(), error), new FooterView.CallBack() {
                                @Override
                                public void callBack(View view) {
                                    fetchWorkFlows(start);

                                    mFooterView.showProgress();
                                }
                            });
                        }
                    }
                }
            });

            request.setTag(this);
            addRequest(request);
        }
    }
}
