/*
 * Shows a dialog that lists the steps a workflow can be sent back to, parsed from the operation's
 * message, and lets the user pick one. Confirming builds a script from the chosen index and the
 * escaped opinion, posts it on the event bus as event 1003, and shows a progress dialog. Bus event
 * 1006 then closes the progress dialog and this dialog, and also finishes the activity on success.
 * onCreateDialog injects the views before onActivityCreated parses the message into them.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Operation;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetraceDialogFragment extends AppCompatDialogFragment {

    @InjectView(R.id.current) TextView mCurrent;
    @InjectView(R.id.radio) RadioGroup mRadio;

    private Operation mOperation;
    private String mOpinion;

    /**
     * The operation and opinion travel in the arguments bundle, so they survive fragment
     * recreation.
     */
    public static RetraceDialogFragment newInstance(Operation item, String opinion) {
        RetraceDialogFragment fragment = new RetraceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Operation", item);
        bundle.putString("opinion", opinion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_retrace, null);
        ButterKnife.inject(this, view);

        // The positive button gets a null listener here and is rewired in onShow, so pressing OK
        // no longer auto-dismisses; the dialog stays open when no step is chosen and until the
        // result event.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, null)
                .setTitle("流程退回信息").setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
        // Reads the arguments here because the views injected in onCreateDialog already exist at
        // this point.
        mOperation = getArguments().getParcelable("Operation");
        mOpinion = getArguments().getString("opinion");
        try {
            parseInformation();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.show(YuchaiApp.getApp(), "parse error");
        }
    }

    @Override public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        TimingProgressDialog.dismiss();
        LogUtils.debug("Dialog destory");
        super.onDestroy();
    }

    private void parseInformation() throws Exception {
        // Group 1 is the text before the first '{', and group 2 is everything up to the final '}';
        // "a|Step{x|One,y|Two}" shows "Step" with choices "One" and "Two".
        final String groupReg = "^(.*?)\\{(.*?)\\}$";
        Pattern pattern = Pattern.compile(groupReg);
        Matcher matcher = pattern.matcher(mOperation.msg);
        if (matcher.find()) {
            // Takes the part after the first '|'; a part without one throws, which
            // onActivityCreated catches.
            mCurrent.setText(matcher.group(1).split("\\|")[1]);
            String[] radioGroup = matcher.group(2).split(",");
            for (int i = 0; i < radioGroup.length; i++) {
                RadioButton rdbtn = (RadioButton) getActivity().getLayoutInflater()
                        .inflate(R.layout.view_radio_button, null);
                // The button id equals its position, so the checked id is the index used in the
                // script's idex selector.
                rdbtn.setId(i);
                rdbtn.setText(radioGroup[i].split("\\|")[1]);
                mRadio.addView(rdbtn);
            }
        } else throw new Exception("ERROR:retrace parse error");
    }

    public void onConfirmClick() {
        int id = mRadio.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, so the user is asked to
        // choose and the dialog stays open.
        if (id < 0) {
            Toaster.show(YuchaiApp.getApp(), "请选择退回环节");
        } else {
            // %1$s is the chosen index; %2$s is the opinion, escaped so it stays inside the
            // single-quoted text literal.
            String source = String.format("TFE.Retrace();" +
                    "$('td#tdRetraceSelect').find('input[idex=%1$s]').click();" +
                    "$('textarea#Swf_tmp_NotionRetrace').text('%2$s');", id, escapeJs(mOpinion));
            Bundle bundle = new Bundle();
            bundle.putString("operation", source);
            BusProvider.getInstance().post(new BusProvider.BusEvent(1003, bundle));
            // The progress dialog stays up until event 1006 or onDestroy dismisses it.
            TimingProgressDialog.show(getActivity(), "正在退回流程...");
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) return null;
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; "it's" becomes "it\'s".
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Handles only event 1006: it dismisses the progress dialog, finishes the activity when
     * "success" is true, and closes this dialog either way.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        LogUtils.debug("###onEventMainThread");
        if (event.eventId == 1006) {
            TimingProgressDialog.dismiss();
            if (event.data.getBoolean("success")) getActivity().finish();
            getDialog().dismiss();
        }
    }

}
