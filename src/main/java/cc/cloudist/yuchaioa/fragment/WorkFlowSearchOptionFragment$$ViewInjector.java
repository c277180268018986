/*
 * Wires up the search options screen. Each required view is found by id and cast into its field,
 * and the two date rows and the search button get click handlers that call the fragment's methods;
 * reset nulls the seven view fields.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class WorkFlowSearchOptionFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowSearchOptionFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout lacks the id, and the quoted text names the field
        // in that failure's message.
        view = finder.findRequiredView(source, R.id.subject, "field 'subject'");
        target.subject = finder.castView(view, R.id.subject, "field 'subject'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.start_time_text, "field 'startTimeText'");
        target.startTimeText = finder.castView(view, R.id.start_time_text, "field 'startTimeText'");
        view = finder.findRequiredView(source, R.id.start_time, "field 'startTime' and method 'onStartTimeClicked'");
        target.startTime = finder.castView(view, R.id.start_time, "field 'startTime'");
        // The listener goes on the found view itself. The debouncing wrapper drops a second click
        // that arrives before the first is handled, so a double tap does not open two pickers.
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onStartTimeClicked();
                    }
                });
        view = finder.findRequiredView(source, R.id.end_time_text, "field 'endTimeText'");
        target.endTimeText = finder.castView(view, R.id.end_time_text, "field 'endTimeText'");
        view = finder.findRequiredView(source, R.id.end_time, "field 'endTime' and method 'onEndTimeClicked'");
        target.endTime = finder.castView(view, R.id.end_time, "field 'endTime'");
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onEndTimeClicked();
                    }
                });
        view = finder.findRequiredView(source, R.id.search, "field 'search' and method 'onSearchClicked'");
        target.search = finder.castView(view, R.id.search, "field 'search'");
        // Debounced as well, so a double tap does not push two result lists.
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onSearchClicked();
                    }
                });
    }

    @Override
    public void reset(T target) {
        target.subject = null;
        target.name = null;
        target.startTimeText = null;
        target.startTime = null;
        target.endTimeText = null;
        target.endTime = null;
        target.search = null;
    }
}
