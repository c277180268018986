/*
 * Lists workflows as recycled rows grouped under sticky month headers. getView fills each row with
 * the title, author, formatted time, node label and a type colour, and attaches a click that opens
 * either a web page or the detail screen. getHeaderId and getHeaderView both parse each item's
 * lastTime with Utils.format. The first turns it into a numeric month id, which decides the
 * grouping. The second shows the matching month text.
 */
package cc.cloudist.yuchaioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.WebActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowDetailActivity;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WorkFlowListAdapter extends BaseArrayAdapter<WorkFlow>
        implements StickyListHeadersAdapter {
    /**
     * Type given by the caller at construction; it is passed unchanged to WorkFlowDetailActivity
     * for every tapped row.
     */
    private int indexType;

    public WorkFlowListAdapter(Context context, int type) {
        super(context);
        this.indexType = type;
    }

    @Override
    public View getView(WorkFlow item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_workflow_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.title);
        holder.lastAuthor.setText(item.lastAuthor);
        holder.time.setText(Utils.getWorkFlowTime(item.lastTime));
        holder.type.setText(mContext.getString(R.string.workflow_node, PrefUtils.getNodeShort(item.getNode())));
        // The colour array is indexed by getTypeId(), so every type id must lie within 0 and the
        // array length minus one, or binding throws.
        int[] colors = mContext.getResources().getIntArray(R.array.workflow_type);
        holder.typeColor.setBackgroundColor(colors[item.getTypeId()]);

        // A new listener is set on each bind so that a recycled row acts on the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info carrying the 示例云 marker opens as a web page. The URL is the third
                // "|"-separated field: "a|b|c" gives "c". Such info must therefore have at least
                // three fields.
                if (item.getInfo().contains("示例云")) {
                    String url = item.getInfo().split("\\|")[2];
                    WebActivity.startActivity(mContext, item.title, url);
                } else {
                    WorkFlowDetailActivity.startActivity(mContext, item, indexType);
                }
            }
        });

        return convertView;
    }

    /**
     * Header rows are recycled with their date TextView kept in the tag. If lastTime fails to
     * parse, the trace is printed and a recycled header keeps whatever month text it showed
     * before.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView dateText;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_workflow_header, parent, false);
            dateText = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(dateText);
        } else {
            dateText = (TextView) convertView.getTag();
        }
        WorkFlow workFlow = getItem(position);
        try {
            Date date = Utils.format.parse(workFlow.lastTime);
            SimpleDateFormat ff = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
            String fftime = ff.format(date);
            dateText.setText(fftime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The month of lastTime, formatted "yyyyMM" and read as a number, equals year × 100 + month.
     * Items in the same month therefore share one id, and adjacent rows with equal ids sit under
     * one header. An unparsable time yields 0, which groups such items together.
     */
    @Override
    public long getHeaderId(int position) {
        WorkFlow workFlow = getItem(position);
        long ret = 0;
        try {
            Date date = Utils.format.parse(workFlow.lastTime);
            SimpleDateFormat ff = new SimpleDateFormat("yyyyMM", Locale.CHINA);
            String fftime = ff.format(date);
            ret = Long.valueOf(fftime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    class ViewHolder {
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.last_author)
        TextView lastAuthor;
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.type_color)
        ImageView typeColor;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
