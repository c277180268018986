/*
 * Forwards a WorkFlow to chosen receivers. The dialog shows the receiver names and the workflow
 * title, and on confirm it builds a JavaScript snippet that fills the forward form. It posts that
 * snippet on the event bus as event 1003 and shows a timed progress dialog. The fragment registers
 * on the bus in onActivityCreated and unregisters in onDestroy. A later event 1006 hides the
 * progress and closes the dialog when its data reports success. The workflow and receivers arrive
 * only through the arguments set by newInstance.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import java.util.ArrayList;

public class TransmitDialogFragment extends AppCompatDialogFragment {

    public WorkFlow mWorkFlow;

    /**
     * The empty default is replaced from the arguments in onActivityCreated, and that value may be
     * null if the "receivers" key was absent.
     */
    public ArrayList<Receiver> recvList = new ArrayList<>();

    public TransmitDialogFragment() {
    }

    public static TransmitDialogFragment newInstance(WorkFlow workFlow, ArrayList<Receiver> receivers) {
        TransmitDialogFragment fragment = new TransmitDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("workflow", workFlow);
        args.putParcelableArrayList("receivers", receivers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_transmit, null);
        ButterKnife.inject(this, view);
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("流程转发")
                .setPositiveButton(android.R.string.ok, null)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null).create();
        // The positive button's listener is replaced once the dialog is shown, so a click no
        // longer dismisses it automatically. The dialog stays open when validation fails and
        // closes only on a successful result event.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface d) {
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        onConfirmClick();
                    }
                });
            }
        });
        return dialog;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusProvider.getInstance().register(this);
        recvList = getArguments().getParcelableArrayList("receivers");
        mWorkFlow = getArguments().getParcelable("workflow");
        mTextReceiver.setText(getUserNameString());
        mSubject.setText(mWorkFlow.title);
    }

    @Override public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        TimingProgressDialog.dismiss();
        super.onDestroy();
    }

    private void onConfirmClick() {
        // The workflow state is read from static flags on WorkFlowDetailFragment.
        if (!WorkFlowDetailFragment.isLoadingFinished) {
            Toaster.show(YuchaiApp.getApp(), "流程还在加载,请等待...");
            return;
        }
        if (recvList == null || recvList.size() == 0) {
            Toaster.show(YuchaiApp.getApp(), "至少选择一个收件人");
            return;
        }
        if (TextUtils.isEmpty(mSubject.getText())) {
            Toaster.show(YuchaiApp.getApp(), "主题不能为空");
            return;
        }
        String script;
        // The interrupted flag chooses between the read-forward and edit-forward calls.
        if (WorkFlowDetailFragment.isInterrupted) {
            script = "TFE.ForwardRead();";
        } else {
            script = "TFE.ForwardEdit();";
        }
        // Every text value is escaped before it goes between single quotes. The radio index is 0
        // when needs-return is checked and 1 otherwise; e.g. the subject A'B is inserted as A\'B.
        script += String.format("$('#_S_txlForwardName_').val('%1$s');\n" +
                        "$('#_S_txlForward_').val('%2$s');\n" +
                        "$('#_S_txForwardSubject_').val('%3$s');\n" +
                        "$('#_S_rtForwardBody_').val('%4$s');\n" +
                        "$('input[name=_S_txMailReceipt_]').eq(%5$s).attr('checked', true);\n",
                escapeJs(getUserNameString()),
                escapeJs(getDominNameString()),
                escapeJs(mSubject.getText().toString()),
                escapeJs(mOpinion.getText().toString()),
                mNeedReturn.isChecked() ? 0 : 1);
        Bundle bundle = new Bundle();
        bundle.putString("operation", script);
        // The script travels under the "operation" key to whichever bus subscriber handles event
        // 1003.
        BusProvider.getInstance().post(new BusProvider.BusEvent(1003, bundle));
        TimingProgressDialog.show(getActivity(), "正在转发流程...");
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; e.g. it's becomes it\'s, not it\\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    TextView mTextReceiver;
    TextView mSubject;
    TextView mOpinion;
    CheckBox mNeedReturn;

    /**
     * Joins receiver names with ";" and drops the trailing separator, e.g. A and B give "A;B", and
     * an empty list gives "".
     */
    public String getUserNameString() {
        StringBuilder sb = new StringBuilder();
        for (Receiver r : recvList) {
            sb.append(r.txName).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same joining as getUserNameString, but over each receiver's getDominName value.
     */
    public String getDominNameString() {
        StringBuilder sb = new StringBuilder();
        for (Receiver r : recvList) {
            sb.append(r.getDominName()).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Only event 1006 is handled. On failure just the progress dialog closes, so the user can
     * correct the input and confirm again.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        if (event.eventId == 1006) {
            TimingProgressDialog.dismiss();
            if (event.data.getBoolean("success")) {
                getDialog().dismiss();
            }
        }
    }
}
