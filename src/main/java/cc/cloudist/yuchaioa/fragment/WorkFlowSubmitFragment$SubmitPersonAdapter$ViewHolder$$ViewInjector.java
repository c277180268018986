/*
 * Fills a row ViewHolder's four fields from its row view. inject finds each required view by id
 * and casts it to the field's type, and reset sets all four back to null. The adapter's ViewHolder
 * constructor calls inject with the inflated row, so the row layout must contain all four ids.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class WorkFlowSubmitFragment$SubmitPersonAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowSubmitFragment.SubmitPersonAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.main_user, "field 'mainUser'");
    target.mainUser = finder.castView(view, R.id.main_user, "field 'mainUser'");
    view = finder.findRequiredView(source, R.id.proxy_user, "field 'proxyUser'");
    target.proxyUser = finder.castView(view, R.id.proxy_user, "field 'proxyUser'");
    view = finder.findRequiredView(source, R.id.choose_proxy, "field 'chooseProxy'");
    target.chooseProxy = finder.castView(view, R.id.choose_proxy, "field 'chooseProxy'");
  }

  @Override public void reset(T target) {
    target.checkbox = null;
    target.mainUser = null;
    target.proxyUser = null;
    target.chooseProxy = null;
  }
}
