/*
 * Shows a workflow's remind text and whether it may be edited. The text and the flag come only
 * from bus events, not from arguments. The view is inflated and the EditText found in
 * onCreateView. The fragment registers on the bus in onActivityCreated and unregisters in
 * onDestroy, so events reach onEventMainThread between those two calls, and it copies the text and
 * the editable flag out of the event's data bundle.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;

/**
 * The remind tab of a workflow: the remind text the page reports (event 1016), editable when the
 * page allows it.
 */
public class WorkFlowRemindFragment extends BaseFragment {
    /**
     * Found in onCreateView, which runs before onActivityCreated registers on the bus, so it is
     * set by the time events start arriving.
     */
    private EditText mRemindText;

    public static WorkFlowRemindFragment newInstance(WorkFlow workFlow) {
        return new WorkFlowRemindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_remind, container, false);
        mRemindText = ButterKnife.findById(view, R.id.remind_text);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread for each posted BusEvent; every id other than 1016 is ignored.
     * Bundle.getBoolean gives false when remind_editable is absent, which leaves the field
     * disabled.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        if (event.eventId == 1016) {
            mRemindText.setText(event.data.getString("remind_text"));
            mRemindText.setEnabled(event.data.getBoolean("remind_editable"));
        }
    }
}
