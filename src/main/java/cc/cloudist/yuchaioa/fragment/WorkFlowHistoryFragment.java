/*
 * Lists the approval history of one workflow, passed in as a Parcelable argument. The fragment
 * fetches the history from the workflow's own host by its cid, then fills a BaseArrayAdapter that
 * shows each step on two lines. A footer under the list shows progress, an empty notice, or an
 * error message with a retry that fetches again. An expired session sends the user to the login
 * screen.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowHistoryList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The approval history of a workflow: step, person, action, time and opinion, oldest first.
 */
public class WorkFlowHistoryFragment extends BaseFragment {
    private ListView mListView;
    private FooterView mFooterView;
    private HistoryAdapter mAdapter;
    /**
     * Read from the arguments in onActivityCreated, and it must be set before fetchHistory uses
     * its host and cid.
     */
    private WorkFlow mWorkFlow;

    public static WorkFlowHistoryFragment newInstance(WorkFlow workFlow) {
        WorkFlowHistoryFragment fragment = new WorkFlowHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("workflow", workFlow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_history, container, false);
        mListView = ButterKnife.findById(view, R.id.list_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWorkFlow = getArguments().getParcelable("workflow");
        mAdapter = new HistoryAdapter(getActivity());
        mFooterView = new FooterView(getActivity());
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
        // The fetch starts only once the adapter and footer exist, since its callbacks fill both.
        fetchHistory();
    }

    private void fetchHistory() {
        // Progress is shown on every call, so a retry from the error footer also shows it again.
        mFooterView.showProgress();
        XRequest<WorkFlowHistoryList> request = getRequestManager().fetchWorkFlowHistoryList(mWorkFlow.getHost(),
                mWorkFlow.getCid(), new Response.Listener<WorkFlowHistoryList>() {
                    @Override
                    public void onResponse(WorkFlowHistoryList list) {
                        // A reply can arrive after the fragment has detached, when getActivity()
                        // is null and its views are gone, so it is dropped then.
                        if (!isAdded()) return;
                        // Clearing before addAll means a repeated fetch replaces the rows instead
                        // of adding the same steps twice.
                        mAdapter.clear();
                        mAdapter.addAll(list.history);
                        if (list.history.isEmpty()) {
                            mFooterView.showText(R.string.empty);
                        } else {
                            mFooterView.showNone();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // An expired session goes to login. Any other error shows its message in
                        // the footer, and tapping it runs the whole fetch again.
                        if (error instanceof AuthError) {
                            LoginActivity.authErrorRedirect(getActivity());
                        } else {
                            mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error), new FooterView.CallBack() {
                                @Override
                                public void callBack(View view) {
                                    fetchHistory();
                                }
                            });
                        }
                    }
                });
        request.setTag(this);
        addRequest(request);
    }

    class HistoryAdapter extends BaseArrayAdapter<WorkFlowHistoryList.History> {

        HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(WorkFlowHistoryList.History item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its layout, and both texts are overwritten for the new item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_workflow_history, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(item.node + "  " + item.user + "  " + item.action);
            ((TextView) convertView.findViewById(R.id.info)).setText(item.time + "  " + item.opinion);
            return convertView;
        }
    }
}
