/*
 * Binds the container LinearLayout inside a KeyValueView's inflated layout to its mLinear field,
 * and sets that field back to null on reset.
 */
package cc.cloudist.yuchaioa.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class KeyValueView$$ViewInjector<T extends KeyValueView> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup fails with this description if R.id.container is absent, so the layout must
        // provide it.
        view = finder.findRequiredView(source, R.id.container, "field 'mLinear'");
        target.mLinear = finder.<LinearLayout>castView(view, R.id.container, "field 'mLinear'");
    }

    @Override public void reset(T target) {
        target.mLinear = null;
    }
}
