/*
 * Tests for two main-screen pages: the department tree (pager page 2) and the out-of-office note
 * page (page 3), whose navbar menu icon shows cancel art while a note is loaded and send art for a
 * new form. Helpers wait for the note form to show with the notice text, check which mipmap the
 * menu icon was created from, and step the main looper one task at a time where the order of
 * answers matters. Tests cover cancelling a note and getting the new form, a send before any form
 * loads, and a cancel the server refuses.
 */
package cc.cloudist.yuchaioa.contacts;

import static cc.cloudist.yuchaioa.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.IndexActivity;
import cc.cloudist.yuchaioa.fragment.ContactsDepartFragment;
import cc.cloudist.yuchaioa.fragment.OutInfoFragment;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.OaServer;

@RunWith(RobolectricTestRunner.class)
public class OutInfoTest {
    /**
     * Text every loaded form is expected to contain; waitForm checks for it.
     */
    static final String NOTICE = "外出留言功能已在移动OA上暂停使用，请前往差旅平台进行审核和发布。";

    @Test
    public void theDepartmentPageListsTheSavedNodes() throws Exception {
        StandIn.startLoggedIn();
        IndexActivity activity = ContactsTest.index(2);
        RecyclerView tree = (RecyclerView) StandIn.fragment(activity, ContactsDepartFragment.class).getView();
        // Measuring and laying out at a fixed 480 by 2000 makes the RecyclerView bind its rows;
        // without layout, findViewHolderForAdapterPosition returns null.
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 2000);
        // The three saved root nodes, in the order the tree lists them.
        String[] nodes = {"股份公司", "集团公司", "联合动力"};
        assertEquals(nodes.length, tree.getAdapter().getItemCount());
        for (int i = 0; i < nodes.length; i++) {
            View row = tree.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(nodes[i], text(row, R.id.text));
        }
    }

    /** The main screen with the note page loaded, then shown. */
    private static IndexActivity outInfoPage() {
        IndexActivity activity = ContactsTest.index(0);
        // The note form must finish loading while page 0 is current, so the later page switch
        // shows a form that is already there.
        waitForm(activity);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup form(IndexActivity activity) {
        return StandIn.fragment(activity, OutInfoFragment.class).getView().findViewById(R.id.form_container);
    }

    private static void waitForm(final IndexActivity activity) {
        StandIn.waitUntil(() -> form(activity).getVisibility() == View.VISIBLE);
        assertTrue(text(form(activity)).contains(NOTICE));
    }

    /** The page's own menu icon, and which art it shows. */
    private static ImageView icon(IndexActivity activity, int mipmap) {
        LinearLayout menu = activity.mNarbarMenuContainer;
        // On the note page the container holds two children: the hidden first one and the page's
        // own icon.
        assertEquals(2, menu.getChildCount());
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        ImageView icon = (ImageView) menu.getChildAt(1);
        // Asserts the icon's art by the resource id its drawable was created from, before handing
        // the icon back for a click.
        assertEquals(mipmap, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return icon;
    }

    private static void waitToast(final String text) {
        StandIn.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Like StandIn.waitUntil, one main-looper task at a time, so that no later answer is handled first. */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds; when the looper is idle it sleeps 5 ms so background network
        // threads can post their answers.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void theOutUserSeesTheNoteCancelsItAndGetsTheNewForm() throws Exception {
        StandIn.startLoggedIn();
        final IndexActivity activity = outInfoPage();
        // The current note view is kept so a later wait can tell when the form has been replaced.
        final View note = form(activity).getChildAt(0);
        icon(activity, R.mipmap.ic_outinfo_cancel).performClick();
        final Dialog cancelling = ShadowDialog.getLatestDialog();
        // a send tapped as soon as it shows, before the new form is loaded, posts nothing (not the
        // cancelled note again)
        stepUntil(() -> shadowOf(((ImageView) activity.mNarbarMenuContainer.getChildAt(1)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_send_mail);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        icon(activity, R.mipmap.ic_send_mail).performClick();
        // The latest dialog is still the cancelling one, so the early send opened nothing.
        assertSame(cancelling, ShadowDialog.getLatestDialog());
        StandIn.waitUntil(() -> form(activity).getChildAt(0) != note);
        waitForm(activity);
        // By the time the new form shows, the cancelling dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the new form's entries are not shown, so its check refuses the send
        icon(activity, R.mipmap.ic_send_mail).performClick();
        assertEquals("事由地点不能为空", ShadowToast.getTextOfLatestToast());
        // The refused send opened no new dialog either.
        assertSame(cancelling, ShadowDialog.getLatestDialog());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Back on page 0 the container drops the note page's icon and shows its own first child
        // again.
        assertEquals(1, activity.mNarbarMenuContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.mNarbarMenuContainer.getChildAt(0).getVisibility());
    }

    @Test
    public void aSendBeforeAnyFormIsLoadedDoesNothing() throws Exception {
        // The server is stopped after login, so no note or form ever loads on page 3.
        StandIn.startLoggedIn().stop();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        icon(activity, R.mipmap.ic_send_mail).performClick();
        // No dialog at all means the send tapped before any form did nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedCancelKeepsTheNote() throws Exception {
        OaServer server = StandIn.startLoggedIn();
        IndexActivity activity = outInfoPage();
        // the note was cancelled elsewhere after the page showed it
        JsonObject note = server.seed("outinfo").getAsJsonObject().getAsJsonArray("notes").get(0).getAsJsonObject();
        // Marking the seeded note inactive makes the server refuse the cancel that follows.
        note.addProperty("active", false);
        icon(activity, R.mipmap.ic_outinfo_cancel).performClick();
        waitToast("注销失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Called only for its checks: the icon still shows the cancel art.
        icon(activity, R.mipmap.ic_outinfo_cancel);
        assertEquals(View.VISIBLE, form(activity).getVisibility());
    }
}
