/*
 * Collects search options, namely a subject and an optional start and end date, and opens the
 * result list with them. Each date row opens a date picker whose choice is kept in a Calendar and
 * shown as formatted text. The search button checks the order of the dates, packs the subject and
 * both date texts into SearchData, and replaces the content area with WorkFlowSearchListFragment
 * on the back stack.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.utils.WorkFlowSearchHelper.SearchData;

import java.util.Calendar;

public class WorkFlowSearchOptionFragment extends BaseFragment {
    private int mWorkflowType = 0;
    /**
     * Null until a date is picked. They live in the fragment instance, so they outlive the view
     * when the result list replaces this screen.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    @InjectView(R.id.subject)
    EditText subject;

    @InjectView(R.id.name)
    EditText name;

    @InjectView(R.id.start_time_text)
    TextView startTimeText;

    @InjectView(R.id.start_time)
    LinearLayout startTime;

    @InjectView(R.id.end_time_text)
    TextView endTimeText;

    @InjectView(R.id.end_time)
    LinearLayout endTime;

    @InjectView(R.id.search)
    Button search;

    public static WorkFlowSearchOptionFragment newInstance() {
        WorkFlowSearchOptionFragment fragment = new WorkFlowSearchOptionFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_search_option, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWorkflowType = getActivity().getIntent().getIntExtra("index_type", 0);

        // The view is rebuilt when the user comes back from the results, so the picked dates are
        // written into the new text views again.
        if (mStartCalendar != null) {
            startTimeText.setText(Utils.formatDate.format(mStartCalendar.getTime()));
        }

        if (mEndCalendar != null) {
            endTimeText.setText(Utils.formatDate.format(mEndCalendar.getTime()));
        }
    }

    @OnClick(R.id.start_time)
    void onStartTimeClicked() {
        // The picker opens on today until a date is picked, then on that date. A cancelled picker
        // leaves the bound unset.
        final Calendar calendar = mStartCalendar == null ? Calendar.getInstance() : mStartCalendar;

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date is kept, at the start of the day, so two bounds on the same day are
                // equal. The month is 0-based, as the picker passes it.
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                mStartCalendar = calendar;
                startTimeText.setText(Utils.formatDate.format(mStartCalendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }


    @OnClick(R.id.end_time)
    void onEndTimeClicked() {
        // As with the start date; once a date has been picked, the same Calendar object is reused
        // and changed in place.
        final Calendar calendar = mEndCalendar == null ? Calendar.getInstance() : mEndCalendar;

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                mEndCalendar = calendar;
                endTimeText.setText(Utils.formatDate.format(mEndCalendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    @OnClick(R.id.search)
    void onSearchClicked() {
        // Only checked when both dates are set. Equal days pass, since after() is strict.
        if (mStartCalendar != null && mEndCalendar != null && mStartCalendar.after(mEndCalendar)) {
            Toaster.show(YuchaiApp.getApp(), "开始日期不能大于结束日期");
            return;
        }

        // The dates go as the shown texts, in Utils.formatDate's format; an unset bound sends
        // whatever text the layout gave the view.
        SearchData data = new SearchData();
        data.subject = subject.getText().toString();
        data.startTime = startTimeText.getText().toString();
        data.endTime = endTimeText.getText().toString();

        WorkFlowSearchListFragment fragment = WorkFlowSearchListFragment.newInstance(data);
        // Added to the back stack, so Back returns to these options with their dates.
        // commitAllowingStateLoss commits even after the activity has saved its state, where
        // commit would throw, at the risk of the change being lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

}
