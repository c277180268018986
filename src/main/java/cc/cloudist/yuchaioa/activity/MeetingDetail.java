/*
 * Shows one meeting's details, reading string intent extras into views bound by ButterKnife. A nav
 * bar icon opens a leave-request web flow at a URL that also comes from the intent.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MeetingDetail extends BaseActivity {
    TextView topic;

    TextView room;

    TextView start;

    TextView end;

    TextView creator;

    TextView dept;

    TextView status;

    /**
     * Filled from the leave_address extra in onCreate. The icon listener reads it only when
     * clicked, so it sees that value even if the nav bar is built earlier.
     */
    String hyqjUrl;


    @Override
    protected void initNavBar() {
        super.initNavBar();

        setNavbarTitle("会议详情");
        ImageView narbarMenuView = new ImageView(this);
        narbarMenuView.setImageResource(R.mipmap.ic_workflow_meeting);

        narbarMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivityToWorkFlowNew.startActivity(MeetingDetail.this, "会议请假流程", hyqjUrl);
            }
        });

        mNarbarMenuContainer.addView(narbarMenuView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.meeting_detail);
        // Binding must happen before the setText calls below, which use the bound fields.
        ButterKnife.inject(this);

        Intent i = getIntent();
        String roomDetail = i.getStringExtra("room");
        String topicDetail = i.getStringExtra("topic");
        String startDetail = i.getStringExtra("start");
        String endDetail = i.getStringExtra("end");
        String creatorDetail = i.getStringExtra("creator");
        String deptDetail = i.getStringExtra("dept");
        String statusDetail = i.getStringExtra("status");
        hyqjUrl = i.getStringExtra("leave_address");

        room.setText(roomDetail);
        topic.setText(topicDetail);
        start.setText(startDetail);
        end.setText(endDetail);
        creator.setText(creatorDetail);
        dept.setText(deptDetail);

        // Only status values "4" and "6" get a label; any other value leaves the status view with
        // its layout text.
        if (statusDetail.equals("4")) {
            status.setText("流程完成");
        } else if (statusDetail.equals("6")) {
            status.setText("填写会议通知");
        }
    }

}
