/*
 * Binds the views with ids swipe_layout and meeting_listview into the mSwipe and meetingListView
 * fields on inject. findRequiredView fails if either id is absent, so inject must follow setting
 * the layout.
 */
package cc.cloudist.yuchaioa.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class GetMeetingActivity$$ViewInjector<T extends GetMeetingActivity> implements ButterKnife.Injector<T> {

    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_layout, "field 'mSwipe'");
        target.mSwipe = finder.castView(view, R.id.swipe_layout, "field 'mSwipe'");
        view = finder.findRequiredView(source, R.id.meeting_listview, "field 'meetingListView'");
        target.meetingListView = finder.castView(view, R.id.meeting_listview, "field 'meetingListView'");
    }

    /**
     * Nulls both fields so the released views are no longer referenced.
     */
    @Override public void reset(T target) {
        target.mSwipe = null;
        target.meetingListView = null;
    }
}
