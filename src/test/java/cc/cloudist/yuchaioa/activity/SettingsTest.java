package cc.cloudist.yuchaioa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PreferenceFragment mFragment;
    private SettingsActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandIn.startLoggedIn();
        // Saved before the activity is built, so the fragment is created with developer mode on;
        // the close_dev_option and ENV_DEV preferences the tests reach for depend on that.
        PrefUtils.saveDevOption(true);
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The cast fails if the content container holds anything but a PreferenceFragment.
        mFragment = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.content_container);
    }

    @After
    public void tearDown() {
        Constants.ENV_DEV = true;
    }

    /**
     * Calls the preference's own listener instead of clicking a view, so no layout is needed; a
     * missing key or listener fails with a NullPointerException.
     */
    private void click(String key) {
        Preference preference = mFragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // Runs whatever the listener posted to the main looper, such as an activity start, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutReturnsToLogin() {
        click("logout");
        assertFalse(PrefUtils.getIsLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCookiesEndsTheSession() {
        // Precondition: the logged-in session has left cookies, otherwise the emptiness check
        // below would pass without the preference doing anything.
        assertFalse(RequestManager.getInstance().getCookieManager().getCookieStore().getCookies().isEmpty());
        click("clear_cookie");
        assertTrue(RequestManager.getInstance().getCookieManager().getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void closingDeveloperModeHidesItsSection() {
        click("close_dev_option");
        assertFalse(PrefUtils.getDevOption());
        assertNull(mFragment.findPreference("developer_options"));
    }

    @Test
    public void switchingToTheLiveEnvironmentNeedsANewLogin() {
        Preference env = mFragment.findPreference("ENV_DEV");
        // Passing false asks to leave the dev environment; the switch only happens once the
        // confirmation dialog's positive button is pressed.
        env.getOnPreferenceChangeListener().onPreferenceChange(env, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StandIn.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(Constants.ENV_DEV);
        assertFalse(PrefUtils.getIsLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareShowsTheQrCode() {
        click("share_qrcode");
        assertNotNull(mActivity.getFragmentManager().findFragmentByTag("sfs"));
    }

    @Test
    public void aboutChecksForAnUpdate() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        StandIn.click(about.findViewById(R.id.check_update));
        // The toast the about screen shows when the check finds no update.
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
    }
}
