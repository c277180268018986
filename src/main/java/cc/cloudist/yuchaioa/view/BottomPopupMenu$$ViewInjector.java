/*
 * Binds mMenuList of a BottomPopupMenu to the required menu_list view in the source, and clears it
 * on reset.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

// Generated code from Butter Knife. Do not modify!
public class BottomPopupMenu$$ViewInjector<T extends BottomPopupMenu> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when menu_list is absent from the layout.
    view = finder.findRequiredView(source, R.id.menu_list, "field 'mMenuList'");
    target.mMenuList = finder.castView(view, R.id.menu_list, "field 'mMenuList'");
  }

  @Override public void reset(T target) {
    target.mMenuList = null;
  }
}
