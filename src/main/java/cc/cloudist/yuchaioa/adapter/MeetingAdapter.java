/*
 * Shows meeting rows with the meeting name, room, start time and end time. Each row reuses its
 * views through a ViewHolderMeeting kept in the view tag.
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
import cc.cloudist.yuchaioa.model.Meeting;

public class MeetingAdapter extends BaseArrayAdapter<Meeting> {
	/**
	 * Holds the context given to the constructor.
	 */
	Context mContext;

	public MeetingAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(final Meeting item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		ViewHolderMeeting viewHolderMeeting;
		if (convertView == null) {
			// Each row is inflated from the activity_meeting layout.
			convertView = inflater.inflate(R.layout.activity_meeting, parent, false);
			viewHolderMeeting = new ViewHolderMeeting(convertView);
			convertView.setTag(viewHolderMeeting);
		} else {
			viewHolderMeeting = (ViewHolderMeeting) convertView.getTag();
		}
		viewHolderMeeting.topic.setText(item.getMeeting_name());
		viewHolderMeeting.room.setText(item.getRoom_name());
		// Only the start text gets a fixed label prefix; both times must be non-null, since
		// toString is called on them.
		viewHolderMeeting.start.setText("时间：" + item.getStart_time().toString());
		viewHolderMeeting.end.setText(item.getEnd_time().toString());
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class ViewHolderMeeting {
		@InjectView(R.id.meeting_topic)
		TextView topic;
		@InjectView(R.id.meeting_room)
		TextView room;
		@InjectView(R.id.start_meeting_time)
		TextView start;
		@InjectView(R.id.end_meeting_time)
		TextView end;

		public ViewHolderMeeting(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
