/*
 * Form row showing a date and letting the user pick a new one when editable. The displayed text is
 * kept in value, and the picked date is kept in calendar. Readers such as OutInfoForm.validate
 * compare calendar, while others read value.
 */
package cc.cloudist.yuchaioa.form;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.Utils;

import java.util.Calendar;

public class TimePickFormEntry extends FormEntry {

    /**
     * Starts at the moment the entry is created and is not parsed from value. An entry given a
     * value keeps this calendar until the user picks a date.
     */
    public Calendar calendar = Calendar.getInstance();

    public TimePickFormEntry(String name, String val) {
        super(name, val);
    }

    @Override
    public View getView(LayoutInflater inflater, final ViewGroup parent) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.item_form_normal, parent, false);
        final TextView viewKey = ButterKnife.findById(view, R.id.key);
        final TextView viewVal = ButterKnife.findById(view, R.id.value);
        viewKey.setText(String.format("%s：", name));
        // When value is empty, the row defaults to today, formatted with Utils.formatDate.
        if (!TextUtils.isEmpty(value)) {
            viewVal.setText(value);
        } else {
            // With no value, calendar is reset to now and value becomes today's date formatted
            // with Utils.formatDate, so both stay consistent.
            calendar = Calendar.getInstance();
            value = Utils.formatDate.format(calendar.getTime());
            viewVal.setText(value);
        }
        if (editable) {
            viewVal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens on the date currently held in calendar.
                    new DatePickerDialog(parent.getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Only year, month and day are replaced; the time of day keeps
                                    // whatever calendar already held. The picker's month is
                                    // zero-based, matching Calendar.MONTH.
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    value = Utils.formatDate.format(calendar.getTime());
                                    viewVal.setText(value);
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    ).show();
                }
            });
        }

        return view;
    }
}
