/*
 * Extends the receiver-selection screen to forward a workflow. The workflow arrives through
 * newInstance's arguments and is read in onActivityCreated. On bus event 1013 the parent handles
 * the event first. Then, if WorkFlowDetailFragment reports that loading has finished, a
 * TransmitDialogFragment opens with the workflow and the cached receivers; otherwise a wait toast
 * is shown.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;

import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.Toaster;

import java.util.ArrayList;

public class WorkFlowTransmitFragment extends RecvSelectFragment {
    private WorkFlow mWorkFlow;

    public static WorkFlowTransmitFragment newInstance(WorkFlow workFlow) {
        WorkFlowTransmitFragment fragment = new WorkFlowTransmitFragment();
        Bundle args = new Bundle();
        args.putParcelable("workflow", workFlow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWorkFlow = getArguments().getParcelable("workflow");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(BusProvider.BusEvent event) {
        super.onEventMainThread(event);
        if (event.eventId == 1013) {
            if (!WorkFlowDetailFragment.isLoadingFinished) {
                Toaster.show(YuchaiApp.getApp(), "流程还在加载,请等待...");
                return;
            }
            // The cached receivers are copied into a new list, so the dialog works on its own list
            // rather than the one getCache returns.
            TransmitDialogFragment fragment = TransmitDialogFragment.newInstance(mWorkFlow, new ArrayList<>(getCache()));
            fragment.show(getChildFragmentManager(), "dialog");
        }
    }
}
