/*
 * Binds the five views of the receiver selection layout onto a RecvSelectFragment and routes
 * clicks on the selected-count label to its manage handler. reset nulls every bound field, so the
 * fragment keeps no view references after its layout is released.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class RecvSelectFragment$$ViewInjector<T extends RecvSelectFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_strip, "field 'mTabStrip'");
    target.mTabStrip = finder.castView(view, R.id.tab_strip, "field 'mTabStrip'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    // One view backs both the mSelectedText field and the click target, so the listener is
    // attached to that same view right after the cast.
    view = finder.findRequiredView(source, R.id.staff_selected, "field 'mSelectedText' and method 'onSelectedManageClicked'");
    target.mSelectedText = finder.castView(view, R.id.staff_selected, "field 'mSelectedText'");
    // A debouncing listener drops rapid repeat taps, so a burst of clicks reaches
    // onSelectedManageClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectedManageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.search_list, "field 'mSearchList'");
    target.mSearchList = finder.castView(view, R.id.search_list, "field 'mSearchList'");
  }

  /**
   * Must clear the same five fields that inject sets.
   */
  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mTabStrip = null;
    target.mSearchView = null;
    target.mSelectedText = null;
    target.mSearchList = null;
  }
}
