package cc.cloudist.yuchaioa.activity;

import static cc.cloudist.yuchaioa.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call reports the following
     * start, or null when nothing more was started.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashRoutesByTheSavedLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock on by two seconds, so any routing the splash posted with a
        // delay in that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // A fresh splash is built after the flag is saved, since the first one has already routed.
        PrefUtils.saveIsLogin(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(IndexActivity.class.getName(), nextStarted(splash));
    }

    /**
     * Only submits; it doesn't wait, so each caller waits for the outcome it expects.
     */
    private LoginActivity login(String user, String password) {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity.findViewById(R.id.submit));
        return activity;
    }

    @Test
    public void theRightPasswordReachesTheMainScreenAndIsSaved() {
        final LoginActivity activity = login(StandIn.USER, StandIn.PASSWORD);
        // The login answer comes back asynchronously, so finishing is polled rather than checked
        // at once.
        StandIn.waitUntil(() -> activity.isFinishing());
        assertEquals(IndexActivity.class.getName(), nextStarted(activity));
        assertTrue(PrefUtils.getIsLogin());
        // The password is kept in the default shared preferences under the key "password".
        assertEquals(StandIn.PASSWORD, PreferenceManager.getDefaultSharedPreferences(activity).getString("password", null));
    }

    @Test
    public void aWrongPasswordShowsTheFailureDialog() {
        final LoginActivity activity = login(StandIn.USER, "wrong");
        StandIn.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing support AlertDialog ends the wait, so another dialog shown meanwhile
            // doesn't satisfy it.
            return dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing();
        });
        assertFalse(activity.isFinishing());
        assertFalse(PrefUtils.getIsLogin());
    }

    @Test
    public void anEmptyFieldOnlyToasts() {
        LoginActivity activity = login(StandIn.USER, "");
        // An empty field is refused locally: a toast, with no dialog and no activity started.
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted(activity));
    }

    @Test
    public void developerModeUnlocksOnTheEighthTap() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View version = activity.findViewById(R.id.version);
        // Seven taps leave developer mode off; the eighth turns it on and makes the dev_option
        // view visible.
        for (int i = 0; i < 7; i++) {
            click(version);
        }
        assertFalse(PrefUtils.getDevOption());
        click(version);
        assertTrue(PrefUtils.getDevOption());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dev_option).getVisibility());
    }

    @Test
    public void theMainScreenShowsTheCountsTheServerComputes() throws Exception {
        StandIn.startLoggedIn();
        final IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        final TextView unread = activity.findViewById(R.id.mail_unread);
        final TextView pending = activity.findViewById(R.id.workflow_pending);
        StandIn.waitUntil(() -> unread.getText().length() > 0);
        // The pending count is waited on as the exact text "4"; unread is only waited on until it
        // holds any text, then compared with "5".
        StandIn.waitUntil(() -> pending.getText().toString().equals("4"));
        assertEquals("5", unread.getText().toString());
    }

    @Test
    public void theMainScreenTellsOfANewerVersion() throws Exception {
        // Raising versionCode in the seeded users data to 159 makes the server report a newer
        // version, so the main screen shows a dialog.
        StandIn.startLoggedIn().seed("users").getAsJsonObject().getAsJsonObject("apps")
                .getAsJsonObject("ycoa").addProperty("versionCode", 159);
        Robolectric.buildActivity(IndexActivity.class).setup();
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
