/*
 * Shows one workflow submit step: the current step, the flow direction and the activity as
 * key/value rows, above a list of candidate users to check, each with an optional proxy. The
 * fragment is built from a SubmitModel and an index passed as arguments. When candidates exist,
 * some are preselected and Submit is shown; otherwise a staff-select button opens
 * RecvSelectActivity, whose result is posted on the bus as event 1004 and then used to fetch a
 * fresh user list. Submit builds a jQuery script from each user's check states and posts it as
 * event 1003, and event 1006 reports the outcome. mTotal, the number of checked users, is shared
 * by initView, fetchUsers and the row click listener; Submit is visible only while it is above
 * zero.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.KeyValueEntry;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.SubmitModel;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.view.AutoHeightListView;
import cc.cloudist.yuchaioa.view.FooterView;
import cc.cloudist.yuchaioa.view.KeyValueView;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class WorkFlowSubmitFragment extends BaseFragment {
    /**
     * These four fields are package-private so the view injector can assign them in onCreateView.
     */
    KeyValueView mKeyValueView;
    TextView mSubmit;
    AutoHeightListView mSubmitList;
    TextView mStaffSelect;
    private SubmitPersonAdapter mAdapter;
    private FooterView mFooterView;
    /**
     * True when the model's selectType contains "M". It decides whether a row tap clears the other
     * checked rows.
     */
    private boolean mMultiChoose;
    /**
     * Count of checked users in the adapter. It must move with every change to User.checked,
     * because the Submit button's visibility is derived from it.
     */
    private int mTotal = 0;
    /**
     * From the "index_type" argument. mIndex + 2000 is the request code that ties a staff-select
     * result back to this fragment.
     */
    private int mIndex = 0;
    private SubmitModel mSubmitModel;

    public WorkFlowSubmitFragment() {
        // Required empty public constructor
    }

    public static WorkFlowSubmitFragment newInstance(SubmitModel model, int indexType) {
        WorkFlowSubmitFragment fragment = new WorkFlowSubmitFragment();
        Bundle args = new Bundle();
        args.putParcelable("submit_model", model);
        args.putInt("index_type", indexType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_submit, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    /**
     * Registers on the bus before anything else, so a 1006 result posted later reaches
     * onEventMainThread. The arguments are read only after the adapter and footer exist, because
     * initView fills both.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusProvider.getInstance().register(this);
        mAdapter = new SubmitPersonAdapter(getActivity());
        mFooterView = new FooterView(getActivity());
        mSubmitList.addFooterView(mFooterView);
        mSubmitList.setAdapter(mAdapter);
        mIndex = getArguments().getInt("index_type");

        mSubmitModel = getArguments().getParcelable("submit_model");
        // With no model in the arguments, initView is skipped and the views keep their layout
        // defaults.
        if (mSubmitModel != null) {
            mMultiChoose = mSubmitModel.selectType.contains("M");
            initView();
        }
    }

    @Override
    public void onDestroy() {
        // Also dismisses a progress dialog still open from a submit whose 1006 result never
        // arrived.
        BusProvider.getInstance().unregister(this);
        TimingProgressDialog.dismiss();
        super.onDestroy();
    }

    private void initView() {
        ArrayList<KeyValueEntry> map = new ArrayList<>();
        map.add(new KeyValueEntry("当前环节", mSubmitModel.prevactName));
        map.add(new KeyValueEntry("流向", mSubmitModel.transiName));
        map.add(new KeyValueEntry("活动", mSubmitModel.actName));
        mKeyValueView.clear();
        mKeyValueView.add(map);
        if (mMultiChoose) {
            mStaffSelect.setText(getString(R.string.workflow_submit_choose, "多选"));
        } else {
            mStaffSelect.setText(getString(R.string.workflow_submit_choose, "单选"));
        }
        // Preselection example: three users in multi mode are all checked and mTotal is 3; in
        // single mode only the first is checked and mTotal is 1.
        if (mSubmitModel.userList.size() > 0) {
            if (mMultiChoose) {
                for (SubmitModel.User user : mSubmitModel.userList) {
                    user.checked = true;
                }
                mTotal = mSubmitModel.userList.size();
            } else {
                mSubmitModel.userList.get(0).checked = true;
                mTotal = 1;
            }
            mSubmit.setVisibility(View.VISIBLE);
            mStaffSelect.setVisibility(View.GONE);
            mAdapter.clear();
            mAdapter.addAll(mSubmitModel.userList);
        } else {
            mTotal = 0;
            mSubmit.setVisibility(View.GONE);
            mStaffSelect.setVisibility(View.VISIBLE);
        }
        mFooterView.showNone();
    }

    void onStaffSelectClicked() {
        // Example: index_type 1 gives request code 2001, which onActivityResult matches against.
        RecvSelectActivity.startActivityForFragmentResultUserOnly(this, mIndex + 2000, mSubmitModel.getReceivers());
    }

    /**
     * Nothing is sent until the confirmation dialog's OK is pressed. The progress dialog stays
     * open until event 1006 dismisses it.
     */
    void onSubmitClicked() {
        new AlertDialog.Builder(getActivity()).setTitle("提示")
                .setMessage("确定提交该流程？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder sb = new StringBuilder();
                        TimingProgressDialog.show(getActivity(), "正在提交");
                        for (SubmitModel.User user : mAdapter.getObjects()) {
                            sb.append(String.format("$('input[name=po_Select][value$=|%1$s]').attr('checked', %2$s);",
                                    escapeJsString(user.userId), user.proxyChecked));
                            sb.append(String.format("$('input[name^=se_Select][value$=|%1$s]').attr('checked',%2$s);", escapeJsString(user.userId), user.checked));
                        }
                        Bundle data = new Bundle();
                        data.putString("operation", sb.toString());
                        // Event 1003 carries the script under "operation" for whichever subscriber
                        // runs it.
                        BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onEventMainThread(BusProvider.BusEvent event) {
        // Only 1006 is handled; any other event id is ignored.
        switch (event.eventId) {
            //提交结果
            case 1006:
                // The progress dialog is dismissed whether or not the submit succeeded; only
                // success opens WorkFlowActivity with "0".
                TimingProgressDialog.dismiss();
                boolean success = event.data.getBoolean("success");
                if (success) {
                    WorkFlowActivity.startActivityNew(getContext(), "0");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection or another request code leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mIndex + 2000) {
                ArrayList<Receiver> result = data.getParcelableArrayListExtra("receivers");
                StringBuilder sb = new StringBuilder();
                // Joins the receivers' domain names with ';'; for example, receivers x and y give
                // "x;y". The trailing separator is removed, and an empty list gives "".
                for (Receiver r : result) {
                    sb.append(r.getDominName()).append(";");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String userIds = sb.toString();
                String opera = String.format("WF_UserSelect_Tools.targetId='%1$s';$('#uid_%1$s').val('%2$s');WF_UserSelect_Tools.addUserSelect();", escapeJsString(mSubmitModel.actID), escapeJsString(userIds));
                Bundle b = new Bundle();
                b.putString("operation", opera);
                BusProvider.getInstance().post(new BusProvider.BusEvent(1004, b));
                // The script is posted before the user fetch starts, and the list is rebuilt from
                // the same ids.
                fetchUsers(userIds);
            }
        }
    }

    private static String escapeJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == '@' || c == ' ') {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                // Pads the lowercase hex to four digits: '/' gives "2f", which becomes "002f".
                // Values with four hex digits get no padding.
                for (int p = hex.length(); p < 4; p++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }

    private void fetchUsers(String userIds) {
        // The old rows and the count are cleared before the request, so users from the previous
        // list can't be submitted while the new one loads.
        mAdapter.clear();
        // The new users come unchecked, so nothing is checked until the user taps one.
        mTotal = 0;
        mSubmit.setVisibility(View.GONE);
        // The footer shows progress until either the response or the error listener replaces it.
        mFooterView.showProgress();
        ApiRequest<ArrayList<SubmitModel.User>> request = getRequestManager()
                .fetchWorkflowSubmitUsers(userIds, new Response.Listener<ArrayList<SubmitModel.User>>() {
                    @Override
                    public void onResponse(ArrayList<SubmitModel.User> response) {
                        // The response can arrive after the fragment is detached, when its views
                        // and getActivity can no longer be used.
                        if (isAdded()) {
                            mSubmitModel.userList = response;
                            // A first entry with an empty userId is treated as "no users": the
                            // list stays empty and Submit stays hidden.
                            if (response.get(0).userId.equals("")) {
                                mFooterView.showNone();
                            } else {
                                // mTotal was reset to 0 above and stays there until a row is
                                // tapped.
                                mAdapter.addAll(mSubmitModel.userList);
                                mFooterView.showNone();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            // The error text replaces the progress indicator in the footer; the
                            // list stays empty.
                            mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error));
                        }
                    }
                });
        request.setTag(this);
        addRequest(request);
    }

    /**
     * Each row reflects a User's checked and proxyChecked flags. A tap changes the model object
     * directly and keeps mTotal and the Submit button in step with it.
     */
    class SubmitPersonAdapter extends BaseArrayAdapter<SubmitModel.User> {

        public SubmitPersonAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final SubmitModel.User item, LayoutInflater inflater, final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_workflow_submit, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox is an ImageView, so its checked look comes from the activated state
            // rather than a checked state.
            holder.checkbox.setActivated(item.checked);
            holder.mainUser.setText(item.userName);
            // The recycled row's listener still writes to the user it showed before; it goes
            // before setChecked below can call it.
            holder.chooseProxy.setOnCheckedChangeListener(null);
            // The proxy checkbox is shown only when the user's proxy field contains "1"; otherwise
            // the row reads "(无授权)".
            if (!TextUtils.isEmpty(item.proxy) && item.proxy.contains("1")) {
                holder.proxyUser.setText(item.pUserName);
                holder.chooseProxy.setVisibility(View.VISIBLE);
                holder.chooseProxy.setChecked(item.proxyChecked);
            } else {
                holder.proxyUser.setText("(无授权)");
                holder.chooseProxy.setVisibility(View.GONE);
            }
            // The listener is attached only after setChecked, so binding a row never writes back
            // into the model.
            holder.chooseProxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.proxyChecked = isChecked;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-mode example: A is checked and mTotal is 1. Tapping B checks it
                    // (mTotal 2), then the loop unchecks A (mTotal 1). Tapping a checked row in
                    // either mode unchecks it, and can bring mTotal to 0, which hides Submit.
                    item.checked = !item.checked;
                    mTotal = item.checked ? mTotal + 1 : mTotal - 1;
                    if (!mMultiChoose && item.checked) {
                        for (SubmitModel.User u : getObjects()) {
                            if (u != item && u.checked) {
                                u.checked = false;
                                mTotal--;
                            }
                        }
                    }
                    if (mTotal > 0) {
                        mSubmit.setVisibility(View.VISIBLE);
                    } else {
                        mSubmit.setVisibility(View.GONE);
                    }
                    // Redraws every row, because the loop may have unchecked rows other than the
                    // tapped one.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Its fields are filled by the row view injector when the holder is created.
         */
        class ViewHolder {
            ImageView checkbox;
            TextView mainUser;
            TextView proxyUser;
            CheckBox chooseProxy;

            ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }
}
