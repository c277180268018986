/*
 * Looks up the organization name text view inside one picker row and stores it on that row's
 * holder; reset clears it again.
 */
package cc.cloudist.yuchaioa.fragment;

import android.view.View;

import cc.cloudist.yuchaioa.R;

public class ContactsSearchFragment$OrganizationAdapter$ViewHolder$$ViewInjector<T extends cc.cloudist.yuchaioa.fragment.ContactsSearchFragment.OrganizationAdapter.ViewHolder> implements butterknife.ButterKnife.Injector<T> {
    @Override
    public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description when the row layout has no view with this
        // id.
        view = finder.findRequiredView(source, R.id.organization_name, "field 'organizationName'");
        target.organizationName = finder.castView(view, R.id.organization_name, "field 'organizationName'");
    }

    @Override
    public void reset(T target) {
        target.organizationName = null;
    }
}
