/*
 * Tests for the cloud-drive picker YunPanUploadActivity, opened as a workflow's attachment tab
 * opens it, with two disk pages told apart by the index_type fragment argument. They cover
 * browsing into folders and back, whole-disk search, paging and refresh, picking files across
 * folders and disks, and copying the picks as attachments. The test registers itself on the
 * BusProvider bus for each run and collects posted events in mEvents; a successful copy posts one
 * event whose data carries the table id, the file database path and the upload result.
 */
package cc.cloudist.yuchaioa.drive;

import static cc.cloudist.yuchaioa.StandIn.click;
import static cc.cloudist.yuchaioa.StandIn.footer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.fragment.YunPanSelectFragment;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.YunPanFile;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.view.SwipeRefreshLayout;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * The path is also the third field of the workflow info built in open; an unknown path makes
     * the server refuse the copy.
     */
    private static final String DB = "ecp/N_2C89B502B6BED1099D17D25B7AD74840/gs_ygzzlc.nsf";

    private YunPanUploadActivity mActivity;
    private final List<BusProvider.BusEvent> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.startLoggedIn();
        // Paired with the unregister in tearDown so a finished test no longer receives events.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Records every BusEvent posted while the test is registered; the attach tests assert on
     * these.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        mEvents.add(event);
    }

    /** Opens the screen as the workflow's file tab does, and waits for both disks' first page. */
    private void open(String dbPath) {
        WorkFlow workFlow = new WorkFlow();
        // A pipe-separated info string whose third field is the database path.
        workFlow.info = "OAAPP01|0N_2C89B502B6BED1099D17D25B7AD74840|" + DB + "|CID0001|AID0001";
        workFlow.fileDbPath = dbPath;
        // A plain host activity runs the real starter; the intent it records is what builds the
        // picker under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YunPanUploadActivity.startActivity(host, workFlow, "_Swf_ATT");
        Intent intent = shadowOf(host).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(YunPanUploadActivity.class, intent).setup().get();
        // Both disks load their first page on open, so both are waited for before a test touches
        // either list.
        waitLoaded(0);
        waitLoaded(1);
    }

    private YunPanSelectFragment page(int index) {
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (f instanceof YunPanSelectFragment && f.getArguments().getInt("index_type") == index) {
                return (YunPanSelectFragment) f;
            }
        }
        // Fails the test when no picker fragment carries that index.
        throw new AssertionError("no page " + index);
    }

    private ListView list(int index) {
        return (ListView) page(index).getView().findViewById(R.id.list_view);
    }

    private ListAdapter rows(int index) {
        // The list's adapter wraps header and footer views; the wrapped adapter holds only files,
        // so its positions match names.
        return ((HeaderViewListAdapter) list(index).getAdapter()).getWrappedAdapter();
    }

    private void waitLoaded(final int index) {
        StandIn.waitUntil(() -> {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(index).getView().findViewById(R.id.swipe_refresh_layout);
            // Loaded means the refresh spinner has stopped and the footer's loading child is not
            // visible.
            return !refresh.isRefreshing() && footer(list(index)).getChildAt(0).getVisibility() != View.VISIBLE;
        });
    }

    private List<String> names(int index) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(index).getCount(); i++) {
            names.add(((YunPanFile) rows(index).getItem(i)).fileName);
        }
        return names;
    }

    private View row(int index, String name) {
        int position = names(index).indexOf(name);
        // The row's name is the failure message when it isn't listed.
        assertTrue(name, position >= 0);
        return rows(index).getView(position, null, list(index));
    }

    /** Taps a row: a folder opens (and its page loads), a file toggles its pick. */
    private void tap(int index, String name) {
        click(row(index, name));
        waitLoaded(index);
    }

    private void back(int index) {
        mActivity.onBackPressed();
        waitLoaded(index);
    }

    private void search(int index, String word) {
        EditText text = (EditText) page(index).getView().findViewById(R.id.search_text);
        text.setText(word);
        // Triggers the search as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitLoaded(index);
    }

    private String bar() {
        return ((TextView) mActivity.findViewById(R.id.selected_text)).getText().toString();
    }

    @Test
    public void browsesBothDisksIntoFoldersAndBack() {
        open(DB);
        assertEquals(Arrays.asList("制度文件", "图纸", "公司通讯录.xlsx", "年度计划.docx"), names(0));
        assertEquals(Arrays.asList("我的文档", "周报.xlsx"), names(1));
        tap(0, "制度文件");
        // Folders are listed before files in each folder.
        assertEquals(Arrays.asList("归档", "考勤制度.pdf", "报销制度.pdf"), names(0));
        tap(0, "归档");
        assertEquals(Arrays.asList("旧版考勤制度.pdf"), names(0));
        back(0);
        back(0);
        // Two backs return to the disk's root, whose first entry is 制度文件 again.
        assertEquals("制度文件", names(0).get(0));

        click(mActivity.findViewById(R.id.online_folder));
        // Tapping the online folder tab marks it activated and clears the share tab.
        assertTrue(mActivity.findViewById(R.id.online_folder).isActivated());
        assertFalse(mActivity.findViewById(R.id.share_folder).isActivated());
        tap(1, "我的文档");
        assertEquals(Arrays.asList("出差申请.docx", "会议纪要.docx"), names(1));
        back(1);
        assertEquals(Arrays.asList("我的文档", "周报.xlsx"), names(1));
        // A back at the root of the disk closes the screen.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void searchesTheWholeDiskAndBackClearsTheSearch() {
        open(DB);
        tap(0, "图纸");
        search(0, "考勤");
        // The search, started inside 图纸, finds files from 制度文件 and its 归档 subfolder, so it covers
        // the whole disk.
        assertEquals(Arrays.asList("考勤制度.pdf", "旧版考勤制度.pdf"), names(0));
        // Back clears the search text and shows the folder it was started from, 图纸, at its first
        // page of 20.
        back(0);
        assertEquals("", ((EditText) page(0).getView().findViewById(R.id.search_text)).getText().toString());
        assertEquals(20, names(0).size());
        assertEquals("零件图01.dwg", names(0).get(0));
    }

    @Test
    public void refreshReloadsTheFolderFromItsFirstPage() {
        open(DB);
        tap(0, "图纸");
        StandIn.scrollToEnd(list(0));
        waitLoaded(0);
        assertEquals(23, names(0).size());
        // The listener is read from the view's mListener field and called directly, as a
        // pull-to-refresh would.
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                page(0).getView().findViewById(R.id.swipe_refresh_layout), "mListener");
        refresh.onRefresh();
        waitLoaded(0);
        // A refresh drops the second page: the folder restarts at 20 items, and a scroll brings it
        // back to 23.
        assertEquals(20, names(0).size());
        StandIn.scrollToEnd(list(0));
        waitLoaded(0);
        assertEquals(23, names(0).size());
        assertEquals("零件图23.dwg", names(0).get(22));
    }

    @Test
    public void searchResultsPageAsTheSearch() {
        open(DB);
        search(0, "零件图");
        assertEquals(20, names(0).size());
        StandIn.scrollToEnd(list(0));
        waitLoaded(0);
        assertEquals(23, names(0).size());
        assertEquals("零件图23.dwg", names(0).get(22));
    }

    @Test
    public void picksFilesAcrossFoldersAndDisksAndAttachesThem() {
        open(DB);
        assertEquals("请选择要添加的文件", bar());
        tap(0, "公司通讯录.xlsx");
        tap(0, "制度文件");
        tap(0, "报销制度.pdf");
        tap(1, "周报.xlsx");
        // Picks are kept across folders and both disks: three files in all.
        assertEquals("添加 3 个文件", bar());
        assertTrue(row(1, "周报.xlsx").findViewById(R.id.check).isActivated());

        mActivity.findViewById(R.id.bottom_selected).performClick();
        StandIn.waitUntil(() -> mActivity.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, mEvents.size());
        BusProvider.BusEvent event = mEvents.get(0);
        // The attach event carries id 1018.
        assertEquals(1018, event.eventId);
        assertEquals("_Swf_ATT", event.data.getString("table_id"));
        assertEquals(DB, event.data.getString("file_db_path"));
        List<String> attached = new ArrayList<>();
        // The upload result is '&'-separated entries, each '/'-separated with a 32-character first
        // part, then the size, then the name; for example a name and size recombine as
        // "周报.xlsx/23456".
        for (String entry : event.data.getString("upload_result").split("&")) {
            String[] parts = entry.split("/");
            assertEquals(32, parts[0].length());
            attached.add(parts[2] + "/" + parts[1]);
        }
        // The entries are sorted before comparing, so their order in the result doesn't matter.
        attached.sort(null);
        assertEquals(Arrays.asList("公司通讯录.xlsx/48213", "周报.xlsx/23456", "报销制度.pdf/210345"), attached);
    }

    @Test
    public void aFileFoundAgainIsTheSamePick() {
        open(DB);
        tap(0, "制度文件");
        tap(0, "考勤制度.pdf");
        search(0, "考勤制度");
        // The pick follows the file, not the folder it was seen in: the search shows it still
        // checked, and tapping it there clears it.
        assertTrue(row(0, "考勤制度.pdf").findViewById(R.id.check).isActivated());
        assertFalse(row(0, "旧版考勤制度.pdf").findViewById(R.id.check).isActivated());
        assertEquals("添加 1 个文件", bar());
        tap(0, "考勤制度.pdf");
        assertEquals("请选择要添加的文件", bar());
    }

    @Test
    public void aShortPageIsTheLastOne() {
        open(DB);
        tap(0, "图纸");
        assertEquals(20, names(0).size());
        StandIn.scrollToEnd(list(0));
        waitLoaded(0);
        assertEquals(23, names(0).size());
        StandIn.scrollToEnd(list(0));
        // A scroll past the last, short page shows no loading footer and adds nothing.
        assertFalse(footer(list(0)).getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals(23, names(0).size());
    }

    /** The bar tapped again (past its debounce) while the copy is still on its way. */
    @Test
    public void aSecondTapWhileTheCopyIsPendingSendsNothing() {
        final List<String> sent = new ArrayList<>();
        // Records only queued copy requests, found by the ag_yunpanToYunpan part of their URL.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("ag_yunpanToYunpan")) {
                sent.add(request.getUrl());
            }
        };
        RequestManager.getInstance().getRequestQueue().addRequestEventListener(listener);
        try {
            open(DB);
            tap(0, "年度计划.docx");
            mActivity.onClickBottomSelected();
            // Two direct calls skip the view's debounce, so only the picker's own pending check
            // keeps the second one from sending.
            mActivity.onClickBottomSelected();
            StandIn.waitUntil(() -> mActivity.isFinishing());
            assertEquals(1, sent.size());
        } finally {
            // The listener is removed even when an assertion fails, since the request queue
            // outlives this test.
            RequestManager.getInstance().getRequestQueue().removeRequestEventListener(listener);
        }
    }

    @Test
    public void aCopyTheServerRefusesKeepsTheScreenAndPostsNothing() {
        // An unknown database path: the copy is refused, the screen stays open with a failure
        // toast and no event is posted.
        open("ecp/N_UNKNOWN/gs_ygzzlc.nsf");
        tap(0, "年度计划.docx");
        mActivity.findViewById(R.id.bottom_selected).performClick();
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        assertTrue(mEvents.isEmpty());
    }
}
