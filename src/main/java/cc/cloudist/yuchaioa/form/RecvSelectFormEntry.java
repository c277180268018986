/*
 * Form row listing chosen receivers, which are picked in a separate selection screen. Tapping an
 * editable row registers this entry on the bus and starts the picker with request id 1001 and the
 * current list. The entry's onEventMainThread then stores the returned receivers, refreshes the
 * row text and unregisters. The getters join receiver fields with ";".
 */
package cc.cloudist.yuchaioa.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.BusProvider;

import java.util.ArrayList;

public class RecvSelectFormEntry extends FormEntry {

    /**
     * Current selection; handed to the picker on each tap and replaced in place when a result
     * arrives.
     */
    public ArrayList<Receiver> recvList = new ArrayList<>();

    public RecvSelectFormEntry(String name, String val) {
        super(name, val);
    }

    @Override
    public View getView(LayoutInflater inflater, final ViewGroup parent) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.item_form_normal, parent, false);
        final TextView viewKey = ButterKnife.findById(view, R.id.key);
        final TextView viewVal = ButterKnife.findById(view, R.id.value);
        viewKey.setText(String.format("%s：", name));
        viewVal.setText(value);
        // Registration happens before the picker starts, so the result event can reach this entry;
        // it stays registered until event 1001 or 1002 arrives.
        if (editable) {
            viewVal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().register(RecvSelectFormEntry.this);
                    RecvSelectActivity.startForEventResult(1001, parent.getContext(), recvList);
                }
            });
        }
        return view;
    }

    /**
     * Does nothing until the row view exists; otherwise shows the user names joined by ";".
     */
    public void updateList() {
        if (view != null) {
            final TextView viewVal = ButterKnife.findById(view, R.id.value);
            viewVal.setText(getUserNameString());
        }
    }

    /**
     * Event 1001 carries the chosen receivers: a missing list leaves the current selection
     * unchanged. Event 1002 only ends the registration.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        if (event.eventId == 1001) {
            BusProvider.getInstance().unregister(this);
            ArrayList<Receiver> tmpList = event.data.getParcelableArrayList("receivers");
            if (tmpList != null) {
                recvList.clear();
                recvList.addAll(tmpList);
                updateList();
            }
        } else if (event.eventId == 1002) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Joins each receiver's domain name with ";" and removes the trailing separator: receivers A
     * and B give "A;B", an empty list gives "".
     */
    public String getDominNameString() {
        StringBuilder sb = new StringBuilder();
        for (Receiver item : recvList) {
            sb.append(item.getDominName()).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Same joining as getDominNameString but with txName.
     */
    public String getUserNameString() {
        StringBuilder sb = new StringBuilder();
        for (Receiver item : recvList) {
            sb.append(item.txName).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
