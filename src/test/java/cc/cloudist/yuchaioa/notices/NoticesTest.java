/*
 * Tests the notices screens (posts and announcements lists, their detail screens, searches, node
 * switching and paging) against the server StandIn starts. setUp logs in, registers mCounter on
 * the app's Volley queue, grants storage permission and mounts external storage. settle waits
 * until no request is in flight and a condition holds, so a test reads a list only after the
 * requests it caused have finished. mQueued keeps the URLs of queued requests so a test can count
 * what a scroll asked for. Announcement pages are answered as announce_get.js would answer them:
 * attachments are parsed from the page's HTML and passed to the "interface" bridge.
 */
package cc.cloudist.yuchaioa.notices;

import static cc.cloudist.yuchaioa.StandIn.click;
import static cc.cloudist.yuchaioa.StandIn.footer;
import static cc.cloudist.yuchaioa.StandIn.get;
import static cc.cloudist.yuchaioa.StandIn.rows;
import static cc.cloudist.yuchaioa.StandIn.scrollToEnd;
import static cc.cloudist.yuchaioa.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.AnnounceDetailActivity;
import cc.cloudist.yuchaioa.activity.AnnounceSearchActivity;
import cc.cloudist.yuchaioa.activity.NodeActivity;
import cc.cloudist.yuchaioa.activity.NotficationActivity;
import cc.cloudist.yuchaioa.activity.PostsDetailActivity;
import cc.cloudist.yuchaioa.activity.PostsSearchActivity;
import cc.cloudist.yuchaioa.fragment.AnnounceFragment;
import cc.cloudist.yuchaioa.fragment.PostsFragment;
import cc.cloudist.yuchaioa.model.AnnounceList;
import cc.cloudist.yuchaioa.model.Posts;
import cc.cloudist.yuchaioa.model.PostsList;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.OaServer;

/**
 * The notices screens against the stand-in: zhangsan's node N_2C89... has 22 posts under 7 dates
 * (the view's first page of 20 entries ends at post 5.1) and 22 announcements; N_2CC5... has 2 of
 * each.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The second node, chosen in the node-switching test. Its lists hold 2 posts and 2
     * announcements.
     */
    private static final String NODE_B = "N_2CC59444E6713AC954F84309A073C45C";

    /**
     * Kept from setUp so tests can change the server's seed data while the app runs.
     */
    private OaServer mServer;
    /**
     * Incremented when a request is queued and decremented when it finishes. A value of 0 means
     * nothing is pending.
     */
    private final AtomicInteger mInFlight = new AtomicInteger();
    /**
     * Only grows during a test; a test clears it before the step whose requests it counts.
     */
    private final List<String> mQueued = new ArrayList<>();
    private final RequestQueue.RequestEventListener mCounter = new RequestQueue.RequestEventListener() {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                mInFlight.incrementAndGet();
                mQueued.add(request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                mInFlight.decrementAndGet();
            }
        }
    };

    /**
     * Storage is granted and mounted here so post PDFs and downloads can be written. One test
     * unmounts it again after this runs.
     */
    @Before
    public void setUp() throws Exception {
        mServer = StandIn.startLoggedIn();
        RequestManager.getInstance().getRequestQueue().addRequestEventListener(mCounter);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // getInstance returns one shared manager, so the listener is removed to stop a later
        // test's requests from changing this instance's counters.
        RequestManager.getInstance().getRequestQueue().removeRequestEventListener(mCounter);
    }

    /** Waits until no request is in flight and the condition holds. */
    private void settle(final Callable<Boolean> condition) {
        // One predicate checks both, so a condition that is already true while a request is still
        // in flight does not end the wait early. For example, 15 rows shown during a refresh would
        // otherwise pass.
        StandIn.waitUntil(() -> mInFlight.get() == 0 && condition.call());
    }

    private void settleRows(final ListView list, final int rows) {
        settle(() -> rows(list) == rows);
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter each time rather than reading the on-screen
        // child.
        return list.getAdapter().getView(position, null, list);
    }

    private static ActivityController<NotficationActivity> openNotices() {
        return Robolectric.buildActivity(NotficationActivity.class).setup();
    }

    private static ListView list(NotficationActivity activity, Class<? extends Fragment> type) {
        return StandIn.fragment(activity, type).getView().findViewById(R.id.listView);
    }

    /** The screen a tap on the row starts. */
    private static Intent tap(Activity activity, ListView list, int position) {
        row(list, position).performClick();
        // Returns the intent the tap started and removes it from the queue, or null if nothing
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row's download, agrees in the dialog and returns the URL the download manager got. */
    private static String download(ListView list, int position) {
        click(row(list, position));
        // The download asks for confirmation first. Its positive button hands the URL to the
        // download manager, which StandIn.lastDownload reports.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        return StandIn.lastDownload();
    }

    private static void search(Activity activity, String query) {
        EditText text = activity.findViewById(R.id.search_text);
        text.setText(query);
        // The search screens act on the keyboard's search action, so the test sends that action
        // rather than clicking a button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the announcement and answers its page the way announce_get.js does, through the bridge. */
    private AnnounceDetailActivity openAnnouncement(Intent intent) throws Exception {
        AnnounceDetailActivity detail = Robolectric.buildActivity(AnnounceDetailActivity.class, intent).setup().get();
        WebView view = detail.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // The shadow fires nothing itself, so the load's finish is reported for the URL the screen
        // asked for.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Two seconds of main-looper time let a delayed script run before the check that the asset
        // script was evaluated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FileUtils.getStringFromAssert(detail, "announce_get.js"), web.getLastEvaluatedJavascript());
        JsonArray files = new JsonArray();
        // Each attachment link becomes one file entry. For <a href="/db/d/$FILE/a.docx"
        // data-size="9KB">a.docx</a>, id and link are "db/d/$FILE/a.docx", size is "9KB" and name
        // is "a.docx". The leading slash is left out.
        Matcher m = Pattern.compile("<a href=\"/([^\"]*/\\$FILE/[^\"]*)\" data-size=\"([^\"]*)\">([^<]*)</a>").matcher(get(web.getLastLoadedUrl()));
        while (m.find()) {
            JsonObject file = new JsonObject();
            file.addProperty("id", m.group(1));
            file.addProperty("name", m.group(3));
            file.addProperty("size", m.group(2));
            file.addProperty("link", m.group(1));
            files.add(file);
        }
        Object bridge = web.getJavascriptInterface("interface");
        // The page script would pass the file list to onFileLoad as a JSON string. The main looper
        // is then idled so the attachment list is filled.
        ReflectionHelpers.callInstanceMethod(bridge, "onFileLoad", ReflectionHelpers.ClassParameter.from(String.class, files.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void postsListPagesAndRefreshes() {
        NotficationActivity activity = openNotices().get();
        ListView posts = list(activity, PostsFragment.class);
        // The first page shows 15 posts, and scrolling to the end loads the rest, 22 in all.
        settleRows(posts, 15);
        assertEquals("关于安全生产月活动的通知", text(row(posts, 0), R.id.title));
        assertEquals("2024-06-12", text(row(posts, 0), R.id.time));
        scrollToEnd(posts);
        settleRows(posts, 22);
        // The refresh listener is read from the layout's private field and called directly, as a
        // swipe would. The list then goes back to the first page of 15.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        refresh.onRefresh();
        settleRows(posts, 15);
    }

    @Test
    public void aPostOpensAsPdfAndItsAttachmentDownloads() throws Exception {
        NotficationActivity notices = openNotices().get();
        ListView posts = list(notices, PostsFragment.class);
        settleRows(posts, 15);
        Intent intent = tap(notices, posts, 0);
        final PostsDetailActivity detail = Robolectric.buildActivity(PostsDetailActivity.class, intent).setup().get();
        final TextView pdf = detail.findViewById(R.id.pdfview);
        final ListView files = detail.findViewById(R.id.list_view);
        settle(() -> pdf.getText().length() > 0 && rows(files) == 2);
        Posts post = intent.getParcelableExtra("posts");
        // The post's PDF is cached as its id plus ".pdf", and the pdf view shows that file name.
        File file = new File(FileUtils.getCacheDir(detail), post.id + ".pdf");
        assertEquals(file.getName(), pdf.getText().toString());
        String bytes = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        // Checks the file is a whole PDF for this post: it has the version header, the post's id
        // in its body and the end-of-file marker.
        assertTrue(bytes.startsWith("%PDF-1.4") && bytes.contains("Post " + post.id) && bytes.endsWith("%%EOF\n"));
        assertEquals("附件（2）", ((TextView) detail.findViewById(R.id.handle)).getText().toString());
        assertEquals("附件1.docx", text(row(files, 0), R.id.name));
        // The downloaded URL is fetched, and its body must be the attachment's content.
        assertEquals("安全生产月活动 附件1", get(download(files, 0)));
    }

    @Test
    public void postsSearchFindsByTitle() {
        PostsSearchActivity activity = Robolectric.buildActivity(PostsSearchActivity.class).setup().get();
        search(activity, "安全");
        ListView list = activity.findViewById(R.id.list_view);
        // The search "安全" matches three posts.
        settleRows(list, 3);
        assertEquals("关于信息安全检查的通知", text(row(list, 1), R.id.title));
        // Search result rows hide their time view.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.time).getVisibility());
        assertEquals(PostsDetailActivity.class.getName(), tap(activity, list, 1).getComponent().getClassName());
    }

    @Test
    public void aPostWithoutExternalStorageSaysSoAndOffersARetry() {
        // Set after setUp mounted storage, so the post cannot be cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        NotficationActivity notices = openNotices().get();
        ListView posts = list(notices, PostsFragment.class);
        settleRows(posts, 15);
        PostsDetailActivity detail = Robolectric.buildActivity(PostsDetailActivity.class, tap(notices, posts, 0)).setup().get();
        FooterView footer = ReflectionHelpers.getField(detail, "mFootView");
        // Unmounted storage must show the footer's retry text and a toast that says so.
        settle(() -> footer.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.external_storage_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void announcementsPage() {
        NotficationActivity activity = openNotices().get();
        ListView announces = list(activity, AnnounceFragment.class);
        // Announcements show 20 rows on the first page and 22 after scrolling to the end.
        settleRows(announces, 20);
        assertEquals("安全生产月活动公告", text(row(announces, 0), R.id.title));
        assertEquals("2024-06-28", text(row(announces, 0), R.id.time));
        scrollToEnd(announces);
        settleRows(announces, 22);
        assertEquals("应急预案修订公告", text(row(announces, 21), R.id.title));
    }

    @Test
    public void anAnnouncementOpensAndItsAttachmentDownloads() throws Exception {
        NotficationActivity notices = openNotices().get();
        ListView announces = list(notices, AnnounceFragment.class);
        settleRows(announces, 20);
        AnnounceDetailActivity detail = openAnnouncement(tap(notices, announces, 0));
        ListView files = detail.findViewById(R.id.list_view);
        assertEquals("附件（2）", ((TextView) detail.findViewById(R.id.handle)).getText().toString());
        assertEquals("报名表.xlsx", text(row(files, 1), R.id.name));
        // The size shown is the data-size the page gave, as passed through the bridge.
        assertEquals("9KB", text(row(files, 1), R.id.size));
        assertEquals("报名表", get(download(files, 1)));
    }

    @Test
    public void announcementsSearchFindsByTitle() {
        AnnounceSearchActivity activity = Robolectric.buildActivity(AnnounceSearchActivity.class).setup().get();
        search(activity, "安全");
        ListView list = activity.findViewById(R.id.list_view);
        settleRows(list, 3);
        assertEquals("消防安全演练公告", text(row(list, 2), R.id.title));
        // Announcement search rows show their time with slashes, unlike the list rows.
        assertEquals("2024/06/14", text(row(list, 2), R.id.time));
    }

    @Test
    public void switchingTheNodeShowsThatNodesNotices() {
        ActivityController<NotficationActivity> controller = openNotices();
        NotficationActivity notices = controller.get();
        ListView posts = list(notices, PostsFragment.class);
        ListView announces = list(notices, AnnounceFragment.class);
        settleRows(posts, 15);
        // The navbar title is the short name of the node stored in preferences.
        assertEquals(PrefUtils.getNodeShort(PrefUtils.getSNode()), ((TextView) notices.findViewById(R.id.navbar_title)).getText().toString());

        // The first navbar menu item opens the node picker.
        notices.mNarbarMenuContainer.getChildAt(0).performClick();
        Intent intent = shadowOf(notices).getNextStartedActivity();
        NodeActivity nodes = Robolectric.buildActivity(NodeActivity.class, intent).setup().get();
        ListView list = nodes.findViewById(R.id.list_view);
        assertEquals("股份公司", ((TextView) nodes.findViewById(R.id.current_node)).getText().toString());
        assertEquals(3, rows(list));
        assertEquals("集团公司", ((TextView) row(list, 1)).getText().toString());
        // Picking a node stores it and finishes the picker at once.
        row(list, 1).performClick();
        assertEquals(NODE_B, PrefUtils.getSNode());
        assertTrue(nodes.isFinishing());

        // Pause and resume is what the notices screen gets on return from the picker. It reloads
        // both lists for the new node.
        controller.pause().resume();
        settleRows(posts, 2);
        settleRows(announces, 2);
        assertEquals(PrefUtils.getNodeShort(NODE_B), ((TextView) notices.findViewById(R.id.navbar_title)).getText().toString());
        assertEquals("关于集团年度工作会议的通知", text(row(posts, 0), R.id.title));
        assertEquals("集团安全大检查公告", text(row(announces, 1), R.id.title));
    }

    /**
     * The future is both the request's listener and its error listener. Waiting on isDone keeps
     * get from blocking, and a failed request becomes an AssertionError carrying its cause.
     */
    private static <T> T fetch(XRequest<T> request, RequestFuture<T> future) {
        RequestManager.getInstance().addToRequestQueue(request);
        StandIn.waitUntil(() -> future.isDone());
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theRepeatedFirstRowOfTheNextPageIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        RequestManager rm = RequestManager.getInstance();
        PostsFragment.PostsListAdapter posts = new PostsFragment.PostsListAdapter(context);
        RequestFuture<PostsList> first = RequestFuture.newFuture();
        // The first page starts at position "1" and, per the assertion below, its last post is at
        // position 5.1.
        posts.addAll(fetch(rm.fetchPostsList("1", first, first), first).postsList);
        Posts last = posts.getItem(posts.getCount() - 1);
        assertEquals("5.1", last.position);
        RequestFuture<PostsList> next = RequestFuture.newFuture();
        // The next page is asked for from the last row's position, and it repeats that row first.
        PostsList page = fetch(rm.fetchPostsList(last.position, next, next), next);
        assertEquals(last, page.postsList.get(0));
        // The second row on the new page has an empty time.
        assertEquals("", page.postsList.get(1).time);
        // addAll drops the repeated row: 15 posts plus the 8 on the page, less the repeat, gives
        // 22 distinct posts.
        posts.addAll(page.postsList);
        assertEquals(22, posts.getCount());
        HashSet<Posts> distinct = new HashSet<>(posts.getObjects());
        assertEquals(22, distinct.size());
        assertEquals("5.2", posts.getItem(15).position);
        // The row at index 15 came with an empty time, and the adapter gives it the time of the
        // row before it.
        assertEquals(last.time, posts.getItem(15).time);

        AnnounceFragment.AnnounceListAdapter announces = new AnnounceFragment.AnnounceListAdapter(context);
        RequestFuture<AnnounceList> a1 = RequestFuture.newFuture();
        announces.addAll(fetch(rm.fetchAnnounceList("1", a1, a1), a1).announceList);
        RequestFuture<AnnounceList> a2 = RequestFuture.newFuture();
        // Announcements page the same way: the next page starts from the 20th row's position, and
        // it repeats that row first.
        AnnounceList page2 = fetch(rm.fetchAnnounceList(announces.getItem(19).position, a2, a2), a2);
        assertEquals(announces.getItem(19), page2.announceList.get(0));
        announces.addAll(page2.announceList);
        assertEquals(22, new HashSet<>(announces.getObjects()).size());
        assertEquals(22, announces.getCount());
    }

    /** A stop at the last row of a full page of 250, footer off screen, twice before the answer comes. */
    @Test
    public void aFullSearchPageAsksOnceForTheRowsAfterIt() {
        // Adds 260 copies of the first seeded post, each with a distinct 32-digit hex id and a
        // numbered title that the search below matches.
        JsonArray posts = mServer.seed("notice").getAsJsonObject().getAsJsonArray("posts");
        for (int i = 1; i <= 260; i++) {
            JsonObject post = posts.get(0).getAsJsonObject().deepCopy();
            post.addProperty("id", String.format("%032X", i));
            post.addProperty("title", "巡检记录 " + i);
            posts.add(post);
        }
        PostsSearchActivity activity = Robolectric.buildActivity(PostsSearchActivity.class).setup().get();
        search(activity, "巡检");
        ListView list = activity.findViewById(R.id.list_view);
        // A search page holds 250 rows, so the first answer stops there.
        settleRows(list, 250);
        // Cleared so only the requests caused by the scroll below are counted.
        mQueued.clear();
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // Scrolled from the first row with 250 visible out of 251, so the last row is on screen
        // but the footer is not.
        listener.onScroll(list, 0, 250, 251);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second stop before the first answer arrives must not queue another request.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settleRows(list, 260);
        assertEquals(1, mQueued.size());
        // The one request asks for the rows after the first 250, starting at 251.
        assertTrue(mQueued.get(0), mQueued.get(0).contains("&start=251&"));
    }

    /** The first page failed (the list is empty): a stop at the list's end asks for it again. */
    @Test
    public void aStopAfterAFailedFirstPageLoadsIt() {
        JsonObject seed = mServer.seed("notice").getAsJsonObject();
        // Removing both lists from the seed makes the first page of each fail.
        JsonElement posts = seed.remove("posts");
        JsonElement announces = seed.remove("announces");
        NotficationActivity activity = openNotices().get();
        ListView[] lists = {list(activity, PostsFragment.class), list(activity, AnnounceFragment.class)};
        // Both lists must show the footer's text after their first page fails, before the data is
        // put back.
        settle(() -> footer(lists[0]).getChildAt(1).getVisibility() == View.VISIBLE
                && footer(lists[1]).getChildAt(1).getVisibility() == View.VISIBLE);
        seed.add("posts", posts);
        seed.add("announces", announces);
        // A stop at the end of a list that is still empty must ask again for its first page.
        scrollToEnd(lists[0]);
        scrollToEnd(lists[1]);
        settleRows(lists[0], 15);
        settleRows(lists[1], 20);
    }

    @Test
    public void aSearchWithNoResultShowsEmpty() {
        // Both search screens are checked; the announcement search is used through the posts
        // search type.
        for (Class<? extends PostsSearchActivity> type : new Class[]{PostsSearchActivity.class, AnnounceSearchActivity.class}) {
            PostsSearchActivity activity = Robolectric.buildActivity(type).setup().get();
            ListView list = activity.findViewById(R.id.list_view);
            search(activity, "安全");
            settleRows(list, 3);
            search(activity, "没有这样的标题");
            // A search that finds nothing must empty the rows left from the previous search.
            settleRows(list, 0);
            // The footer then shows the empty-data text.
            assertEquals("暂无数据", text(footer(list).getChildAt(1)));
        }
    }

    @Test
    public void anEmptyAttachmentListShowsEmpty() throws Exception {
        NotficationActivity notices = openNotices().get();
        ListView posts = list(notices, PostsFragment.class);
        ListView announces = list(notices, AnnounceFragment.class);
        settleRows(posts, 15);
        settleRows(announces, 20);
        // The post at row 2 and the announcement at row 1 have no attachments.
        final PostsDetailActivity post = Robolectric.buildActivity(PostsDetailActivity.class, tap(notices, posts, 2)).setup().get();
        final TextView handle = post.findViewById(R.id.handle);
        // The attachment count header is filled once the post's attachments have loaded.
        settle(() -> handle.getText().length() > 0);
        AnnounceDetailActivity announce = openAnnouncement(tap(notices, announces, 1));
        for (Activity activity : new Activity[]{post, announce}) {
            ListView files = activity.findViewById(R.id.list_view);
            assertEquals("附件（0）", ((TextView) activity.findViewById(R.id.handle)).getText().toString());
            assertEquals(0, rows(files));
            assertEquals("暂无数据", text(footer(files).getChildAt(1)));
        }
    }
}
