/*
 * Binds MeetingDetail's seven detail TextViews by id. Each one is a required view, so inject fails
 * if the layout lacks any of them, and it must run after the layout is set.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class MeetingDetail$$ViewInjector<T extends cc.cloudist.yuchaioa.activity.MeetingDetail> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_topic, "field 'topic'");
    target.topic = finder.castView(view, R.id.detail_topic, "field 'topic'");
    view = finder.findRequiredView(source, R.id.detail_room, "field 'room'");
    target.room = finder.castView(view, R.id.detail_room, "field 'room'");
    view = finder.findRequiredView(source, R.id.detail_start, "field 'start'");
    target.start = finder.castView(view, R.id.detail_start, "field 'start'");
    view = finder.findRequiredView(source, R.id.detail_end, "field 'end'");
    target.end = finder.castView(view, R.id.detail_end, "field 'end'");
    view = finder.findRequiredView(source, R.id.detail_creator, "field 'creator'");
    target.creator = finder.castView(view, R.id.detail_creator, "field 'creator'");
    view = finder.findRequiredView(source, R.id.detail_dept, "field 'dept'");
    target.dept = finder.castView(view, R.id.detail_dept, "field 'dept'");
    view = finder.findRequiredView(source, R.id.detail_state, "field 'status'");
    target.status = finder.castView(view, R.id.detail_state, "field 'status'");
  }

  /**
   * Nulls every field bound in inject, so the target no longer references those views.
   */
  @Override public void reset(T target) {
    target.topic = null;
    target.room = null;
    target.start = null;
    target.end = null;
    target.creator = null;
    target.dept = null;
    target.status = null;
  }
}
