/*
 * Wires the opinion screen's views into the fragment. Each found view is cast into its field. The
 * agree, not-agree, submit, retrace and direct views also get a click listener that calls the
 * matching fragment method, and the body field forwards each text change to onBodyChanged.
 * findRequiredView throws when an id is missing from the layout. reset nulls all eight fields but
 * leaves the listeners attached to the views.
 */
package cc.cloudist.yuchaioa.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.cloudist.yuchaioa.R;

public class WorkFlowOpinionFragment$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.WorkFlowOpinionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agree, "field 'mAgree' and method 'onAgreeClicked'");
    target.mAgree = finder.castView(view, R.id.agree, "field 'mAgree'");
    // The debouncing listener ignores further clicks until it is re-enabled after the current one,
    // so a fast double tap toggles agree only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAgreeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.not_agree, "field 'mNotAgree' and method 'onNotAgreeClicked'");
    target.mNotAgree = finder.castView(view, R.id.not_agree, "field 'mNotAgree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNotAgreeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.body, "field 'mBody' and method 'onBodyChanged'");
    target.mBody = finder.castView(view, R.id.body, "field 'mBody'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBodyChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onSubmitClicked'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.retrace, "field 'mRetrace' and method 'onRetraceClick'");
    target.mRetrace = finder.castView(view, R.id.retrace, "field 'mRetrace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetraceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.direct, "field 'mDirect' and method 'onDirectClick'");
    target.mDirect = finder.castView(view, R.id.direct, "field 'mDirect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDirectClick();
      }
    });
    // These two containers get no listeners. The fragment only hides them, when the "aid" argument
    // is empty.
    view = finder.findRequiredView(source, R.id.layout_opinion, "field 'mOpinionLayout'");
    target.mOpinionLayout = finder.castView(view, R.id.layout_opinion, "field 'mOpinionLayout'");
    view = finder.findRequiredView(source, R.id.action_container, "field 'mActionContainer'");
    target.mActionContainer = finder.castView(view, R.id.action_container, "field 'mActionContainer'");
  }

  @Override public void reset(T target) {
    target.mAgree = null;
    target.mNotAgree = null;
    target.mBody = null;
    target.mSubmit = null;
    target.mRetrace = null;
    target.mDirect = null;
    target.mOpinionLayout = null;
    target.mActionContainer = null;
  }
}
