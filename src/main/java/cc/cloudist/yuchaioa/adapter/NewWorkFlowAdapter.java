/*
 * Shows each entry of a new-workflow list as a row with its name, and opens the workflow's web
 * page when the row is tapped. Rows are recycled: the holder built on first inflation is kept in
 * the view's tag. Later calls only rebind the text and the click listener.
 */
package cc.cloudist.yuchaioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.CreateNewWorkFlowActivity;
import cc.cloudist.yuchaioa.activity.WebActivityToWorkFlowNew;

public class NewWorkFlowAdapter extends BaseArrayAdapter<CreateNewWorkFlowActivity.NewWorkFlow> {
    Context mContext;

    public NewWorkFlowAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(CreateNewWorkFlowActivity.NewWorkFlow item, LayoutInflater inflater, int position,
                        View convertView, ViewGroup parent) {
        ViewHolderNewWorkFlow viewHolderNewWorkFlow;

        // A fresh row is inflated and tagged with its holder. A recycled row already carries one,
        // so the cast from getTag() relies on every row coming from this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_workflow, parent, false);
            viewHolderNewWorkFlow = new ViewHolderNewWorkFlow(convertView);
            convertView.setTag(viewHolderNewWorkFlow);
        } else {
            viewHolderNewWorkFlow = (ViewHolderNewWorkFlow) convertView.getTag();
        }

        viewHolderNewWorkFlow.workFlowName.setText(item.getWorkFlowName());
        // The listener is replaced on every bind so that a recycled row opens its current item.
        // The title passed on is the name after the first "-": "A-B-C" gives "B-C". A name with no
        // "-" gives indexOf -1, so substring(0) passes the whole name.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivityToWorkFlowNew.startActivity(
                        getContext(),
                        item.getWorkFlowName().substring(item.getWorkFlowName().indexOf("-") + 1),
                        item.getUrl()
                );
            }
        });
        return convertView;
    }

    class ViewHolderNewWorkFlow {
        @InjectView(R.id.workflow_name)
        TextView workFlowName;

        public ViewHolderNewWorkFlow(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
