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

/**
 * Collects a subject and an optional date range, then opens the results list with them.
 */
public class WorkFlowSearchOptionFragment extends BaseFragment {
    private int mWorkflowType = 0;
    /**
     * Null until a date is picked. Null means that bound is unset, and its text view keeps its
     * layout text.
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
        super.onCreate(savedInstanceState);

        mWorkflowType = getActivity().getIntent().getIntExtra("index_type", 0);

        // The calendars live on the fragment, so dates picked earlier are shown again when the
        // view is recreated, e.g. when returning from the results.
        if (mStartCalendar != null) {
            startTimeText.setText(Utils.formatDate.format(mStartCalendar.getTime()));
        }

        if (mEndCalendar != null) {
            endTimeText.setText(Utils.formatDate.format(mEndCalendar.getTime()));
        }
    }

    @OnClick(R.id.start_time)
    void onStartTimeClicked() {
        // The picker opens on today until a date is picked, then on that date.
        if (mStartCalendar == null) {
            mStartCalendar = Calendar.getInstance();
        }

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps the time of day from when the calendar was created. The month is 0-based,
                // as the picker passes it.
                mStartCalendar.set(year, monthOfYear, dayOfMonth);
                startTimeText.setText(Utils.formatDate.format(mStartCalendar.getTime()));
            }
        }, mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DATE)).show();
    }


    @OnClick(R.id.end_time)
    void onEndTimeClicked() {
        if (mEndCalendar == null) {
            mEndCalendar = Calendar.getInstance();
        }

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mEndCalendar.set(year, monthOfYear, dayOfMonth);
                endTimeText.setText(Utils.formatDate.format(mEndCalendar.getTime()));
            }
        }, mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DATE)).show();
    }

    @OnClick(R.id.search)
    void onSearchClicked() {
        // Only checked when both dates are set. Equal instants pass, since after() is strict.
        if (mStartCalendar != null && mEndCalendar != null && mStartCalendar.after(mEndCalendar)) {
            Toaster.show(YuchaiApp.getApp(), "开始日期不能大于结束日期");
            return;
        }

        SearchData data = new SearchData();
        data.subject = subject.getText().toString();
        // Dates go to the search as displayed text in Utils.formatDate's format.
        data.startTime = startTimeText.getText().toString();
        data.endTime = endTimeText.getText().toString();

        WorkFlowSearchListFragment fragment = WorkFlowSearchListFragment.newInstance(data);
        // The back stack lets Back return to these options. commitAllowingStateLoss allows the
        // commit after state is saved, though the transaction may then be lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

}
