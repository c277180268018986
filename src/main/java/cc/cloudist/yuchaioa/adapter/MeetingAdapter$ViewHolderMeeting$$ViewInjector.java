/*
 * Binds the four text views of a meeting row into topic, room, start and end. inject looks up and
 * casts each id in the row view, and reset nulls them again.
 */
package cc.cloudist.yuchaioa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MeetingAdapter$ViewHolderMeeting$$ViewInjector<T extends MeetingAdapter.ViewHolderMeeting> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.meeting_topic, "field 'topic'");
    target.topic = finder.castView(view, R.id.meeting_topic, "field 'topic'");
    view = finder.findRequiredView(source, R.id.meeting_room, "field 'room'");
    target.room = finder.castView(view, R.id.meeting_room, "field 'room'");
    view = finder.findRequiredView(source, R.id.start_meeting_time, "field 'start'");
    target.start = finder.castView(view, R.id.start_meeting_time, "field 'start'");
    view = finder.findRequiredView(source, R.id.end_meeting_time, "field 'end'");
    target.end = finder.castView(view, R.id.end_meeting_time, "field 'end'");
  }

  @Override public void reset(T target) {
    target.topic = null;
    target.room = null;
    target.start = null;
    target.end = null;
  }
}
