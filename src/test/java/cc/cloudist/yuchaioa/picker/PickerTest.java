/*
 * Robolectric tests of the receiver picker, driven as a user would. Each test opens
 * RecvSelectActivity from a plain host activity, then works the staff tree, the tab pages, the
 * search box or the manage screen. It checks either the "receivers" list in the result intent or
 * the script in the bus event that SelectOrgHelper gets back. The helpers build on each other:
 * open gives the activity, picker and staffTree or tab give a list, and rows, row and tap read and
 * touch that list by row name. waitForRow polls because a group's children arrive by request after
 * its row is tapped, and confirm taps the last nav-bar icon to finish.
 */
package cc.cloudist.yuchaioa.picker;

import static cc.cloudist.yuchaioa.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.RecvManageActivity;
import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.adapter.MultiLevelExpIndListAdapter;
import cc.cloudist.yuchaioa.fragment.RecvSelectFragment;
import cc.cloudist.yuchaioa.fragment.StaffSelectFragment;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.SelectOrgHelper;
import cc.cloudist.yuchaioa.view.RecvSearchView;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * A bare activity that stands as the caller; its shadow records the intents the picker is
     * started with.
     */
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // Called before the host is built, so every activity in a test starts after
        // StandIn.startLoggedIn has run.
        StandIn.startLoggedIn();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Collects bus events, as the pages that open the picker do. */
    public static class Events {
        /**
         * Events are appended in delivery order, so a test reads the newest one at the end of the
         * list.
         */
        public final List<BusProvider.BusEvent> got = new ArrayList<>();

        public void onEventMainThread(BusProvider.BusEvent event) {
            got.add(event);
        }
    }

    /**
     * Starts the picker with request code 7, then builds it from the intent the host recorded, so
     * the activity gets exactly the extras that startActivityForResult put in.
     */
    private RecvSelectActivity open(ArrayList<Receiver> selected) {
        RecvSelectActivity.startActivityForResult(mHost, 7, selected);
        return open(shadowOf(mHost).getNextStartedActivity());
    }

    private static RecvSelectActivity open(Intent intent) {
        RecvSelectActivity activity = Robolectric.buildActivity(RecvSelectActivity.class, intent).setup().get();
        // Runs the work posted while the activity was set up, so the first rows are in place
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecvSelectFragment picker(RecvSelectActivity activity) {
        // The picker fragment sits in R.id.container; anything else there fails the cast.
        return (RecvSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The staff tree page's list. */
    private static RecyclerView staffTree(RecvSelectActivity activity) {
        // Matches the exact class rather than using instanceof, so a subclass page is not taken
        // for the staff page; with no match the test fails with an AssertionError.
        for (Fragment page : picker(activity).getChildFragmentManager().getFragments()) {
            if (page.getClass() == StaffSelectFragment.class) {
                return (RecyclerView) page.getView();
            }
        }
        throw new AssertionError("no staff page");
    }

    /** Taps the tab in the strip and gives that page's list. */
    private static RecyclerView tab(RecvSelectActivity activity, int position) {
        // Taps the strip's tab rather than setting the pager, then asserts that the pager really
        // moved to that position before reading the page's view.
        click(((PagerSlidingTabStrip) activity.findViewById(R.id.tab_strip)).getTabView(position));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(position, pager.getCurrentItem());
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static List<String> rows(RecyclerView tree) {
        // Lists every row the adapter currently shows, children of opened groups included. After
        // the first root is opened this gives roots and children interleaved, e.g. five names for
        // three roots plus two children.
        MultiLevelExpIndListAdapter adapter = (MultiLevelExpIndListAdapter) tree.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((Receiver) adapter.getItemAt(i)).txName);
        }
        return names;
    }

    private static void tap(RecyclerView tree, String name) {
        tap(tree, name, View.NO_ID);
    }

    /** The row's view, as the list lays it out. */
    private static View row(RecyclerView tree, String name) {
        // A name not in the list gives -1 and fails here with the name in the message.
        int position = rows(tree).indexOf(name);
        assertTrue(name + " shown", position >= 0);
        // The list is measured and laid out by hand at 480 by 4000 pixels so that view holders are
        // bound down to the wanted row. A row placed below that height would have no holder, and
        // the return line would throw.
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 4000);
        return tree.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row, or the view with that id inside it. */
    private static void tap(RecyclerView tree, String name, int viewId) {
        View row = row(tree, name);
        // View.NO_ID means the whole row is clicked; otherwise only the child with that id is.
        click(viewId == View.NO_ID ? row : row.findViewById(viewId));
    }

    private static void waitForRow(final RecyclerView tree, final String name) {
        // Children load by request after the tap, so the row is polled for instead of read at
        // once.
        StandIn.waitUntil(() -> rows(tree).contains(name));
    }

    private static void confirm(RecvSelectActivity activity) {
        // The confirm action is the last child of the nav-bar container.
        click(activity.mNarbarMenuContainer.getChildAt(activity.mNarbarMenuContainer.getChildCount() - 1));
    }

    @Test
    public void pickAUserFromTheTreeAndHandItBack() {
        RecvSelectActivity activity = open(new ArrayList<Receiver>());
        RecyclerView tree = staffTree(activity);
        // Before any tap, only the three root nodes are shown.
        assertEquals("[股份公司, 集团公司, 联合动力]", rows(tree).toString());

        tap(tree, "股份公司");
        waitForRow(tree, "财务部");
        tap(tree, "财务部");
        waitForRow(tree, "钱八");
        tap(tree, "钱八");
        TextView selected = (TextView) activity.findViewById(R.id.staff_selected);
        // The selected-count label only becomes visible once something has been picked.
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals("已选择: 1", selected.getText().toString());

        confirm(activity);
        // Confirming finishes the picker with RESULT_OK and the picked receivers under
        // "receivers".
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Receiver> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("receivers");
        assertEquals(1, result.size());
        assertEquals("钱八", result.get(0).txName);
        assertEquals("qianba@NIC", result.get(0).txDominoMail);
    }

    @Test
    public void pickADepartmentAndAWholeNodeFromTheirTabs() {
        RecvSelectActivity activity = open(new ArrayList<Receiver>());
        // The page at tab position 2 is used to pick a department; it starts with the same three
        // roots as the tree.
        RecyclerView departs = tab(activity, 2);
        assertEquals("[股份公司, 集团公司, 联合动力]", rows(departs).toString());
        tap(departs, "股份公司");
        waitForRow(departs, "信息部");
        // Opened children are inserted right under their parent, before the next root.
        assertEquals("[股份公司, 信息部, 财务部, 集团公司, 联合动力]", rows(departs).toString());
        // The tap on the row opened it; the check view inside the row is what selects it.
        tap(departs, "信息部", R.id.check);
        TextView selected = (TextView) activity.findViewById(R.id.staff_selected);
        assertEquals("已选择: 1", selected.getText().toString());

        RecyclerView nodes = tab(activity, 3);
        // On the tab 3 page, tapping a node asks for confirmation first, and the count stays at 1
        // until the positive button is clicked.
        tap(nodes, "联合动力");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定选择整个节点“联合动力”吗？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("已选择: 1", selected.getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("已选择: 2", selected.getText().toString());

        confirm(activity);
        ArrayList<Receiver> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("receivers");
        assertEquals(2, result.size());
        // The result keeps the order of selection: the department first, then the node.
        assertEquals("D_GF_XX", result.get(0).txID);
        assertEquals("信息部", result.get(0).txName);
        assertEquals("联合动力", result.get(1).txName);
        assertEquals("0N_YC004", result.get(1).txID);
    }

    /** A node loads departments and roles in two requests; both batches must show, whichever comes last. */
    @Test
    public void aNodeShowsChildrenLoadedAfterItsRowWasShown() {
        RecvSelectActivity activity = open(new ArrayList<Receiver>());
        final RecyclerView tree = staffTree(activity);
        // The first root's Receiver is watched directly, because the rows alone cannot tell when
        // both request batches have landed.
        final Receiver node = (Receiver) ((MultiLevelExpIndListAdapter) tree.getAdapter()).getItemAt(0);
        tap(tree, "股份公司");
        // Three children in all, so the expanded list has 3 roots + 3 children = 6 rows, with the
        // role among them.
        StandIn.waitUntil(() -> node.getChildren() != null && node.getChildren().size() == 3);
        List<String> shown = rows(tree);
        assertEquals(6, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("信息部", "财务部", "部门经理")));

        // Closing and reopening the group must bring back the same rows, in the same order.
        tap(tree, "股份公司");
        assertEquals("[股份公司, 集团公司, 联合动力]", rows(tree).toString());
        tap(tree, "股份公司");
        assertEquals(shown, rows(tree));
        tap(tree, "信息部");
        // A nested group's children go directly under it, pushing the rows below further down.
        assertEquals(rows(tree).indexOf("信息部") + 1, rows(tree).indexOf("软件组"));

        // Rows below an opened group moved: a tap acts on the row tapped.
        tap(tree, "财务部");
        waitForRow(tree, "钱八");
        // Opening this group moves the rows below it. The later taps check that each tap still
        // reaches the row that was tapped, not whatever row now sits at the old position.
        assertEquals(rows(tree).indexOf("财务部") + 1, rows(tree).indexOf("钱八"));
        tap(tree, "软件组");
        waitForRow(tree, "周八");
        tap(tree, "钱八");
        // The activated check view marks the tapped user as selected.
        assertTrue(row(tree, "钱八").findViewById(R.id.check).isActivated());
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheListAndSaysSo() {
        RecvSelectActivity activity = open(new ArrayList<Receiver>());
        final ListView list = (ListView) activity.findViewById(R.id.search_list);
        RecvSearchView search = (RecvSearchView) activity.findViewById(R.id.search_view);
        // Focusing the search text is what shows the search list.
        search.mSearchText.requestFocus();
        assertEquals(View.VISIBLE, list.getVisibility());

        find(search, "李");
        waitForCount(list, 2);  // the hit and the footer
        assertEquals("李四", ((Receiver) list.getItemAtPosition(0)).txName);

        find(search, "不存在的人");
        // A count of 1 means only the footer is left; child 1 of the footer carries the empty
        // message.
        waitForCount(list, 1);
        TextView text = (TextView) StandIn.footer(list).getChildAt(1);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("暂无数据", text.getText().toString());
    }

    private static void find(RecvSearchView search, String text) {
        // The text is set first, because the search button reads it.
        search.mSearchText.setText(text);
        click(search.mSearchBtn);
    }

    private static void waitForCount(final ListView list, final int count) {
        // Results arrive by request, so the adapter's count is polled until it matches.
        StandIn.waitUntil(() -> list.getAdapter().getCount() == count);
    }

    @Test
    public void removingASelectedReceiverDropsItFromTheResult() {
        Events events = new Events();
        // Registered before the helper starts the picker, so the event sent on confirm is caught.
        BusProvider.getInstance().register(events);
        try {
            // Builds the picker request from the JSON a form page would send, with two receivers
            // already chosen. The picker therefore opens showing a count of 2.
            new SelectOrgHelper(mHost, "{\"Multiple\":\"1\",\"CallBackName\":\"false\",\"FieldName\":\"SendToName|SendTo\","
                    + "\"Select\":\"U\",\"receivers\":[{\"txName\":\"张三\",\"txDominoMail\":\"zhangsan@NIC\"},"
                    + "{\"txName\":\"李四\",\"txDominoMail\":\"lisi@NIC\"}]}").startSelectOrg();
            RecvSelectActivity picker = open(shadowOf(mHost).getNextStartedActivity());
            TextView selected = (TextView) picker.findViewById(R.id.staff_selected);
            assertEquals("已选择: 2", selected.getText().toString());

            // Tapping the count label starts RecvManageActivity, which is built here from the
            // recorded intent.
            selected.performClick();
            Intent manage = shadowOf(picker).getNextStartedActivity();
            RecvManageActivity manager = Robolectric.buildActivity(RecvManageActivity.class, manage).setup().get();
            ListView list = (ListView) manager.findViewById(R.id.list_view);
            assertEquals(2, list.getAdapter().getCount());
            // The icon in row 0 removes that receiver. Both the manager's list and the picker's
            // label drop to 1, so both screens work on the same selection.
            click(list.getAdapter().getView(0, null, list).findViewById(android.R.id.icon));
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("已选择: 1", selected.getText().toString());

            confirm(picker);
            // The newest event, with id 1004, holds the script for the page. It must set only the
            // remaining receiver: the name, and the id taken from the mail with "@NIC" cut off.
            BusProvider.BusEvent script = events.got.get(events.got.size() - 1);
            assertEquals(1004, script.eventId);
            String operation = script.data.getString("operation");
            assertTrue(operation, operation.contains("val('李四')") && operation.contains("val('lisi')"));
            assertFalse(operation, operation.contains("张三"));
        } finally {
            // Unregistered in finally, so this listener never stays on the shared bus for later
            // tests, even when an assertion fails.
            BusProvider.getInstance().unregister(events);
        }
    }
}
