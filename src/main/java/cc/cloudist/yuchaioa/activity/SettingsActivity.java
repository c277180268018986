/*
 * Shows the settings fragment under the settings title using the framework fragment manager and
 * content_container. On a fresh start it adds a new fragment; after recreation it reuses the one
 * the manager restored, so two copies are never stacked.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    private SettingsFragment mFragment;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavbarTitle(R.string.title_setting);

        if (savedInstanceState != null) {
            mFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content_container);
        } else {
            mFragment = SettingsFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.content_container, mFragment).commitAllowingStateLoss();
        }
    }

}
