/*
 * Drives the mail screens end to end under Robolectric against the OaServer started before each
 * test. The server's seeded "mail" JSON answers the app's requests. stored() reads that JSON back
 * to check what each action changed, and tests edit it in place to change what the server answers
 * next. Tests act through real views and through shadow intents, dialogs, popups and toasts.
 * Private fields (mAdapter, mFooterView, mListener) are reached by reflection. Because loads and
 * actions finish asynchronously, every check after one waits with StandIn.waitUntil or idles the
 * main looper first.
 */
package cc.cloudist.yuchaioa.mail;

import static cc.cloudist.yuchaioa.StandIn.click;
import static cc.cloudist.yuchaioa.StandIn.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.CommonKeyValueActivity;
import cc.cloudist.yuchaioa.activity.IndexActivity;
import cc.cloudist.yuchaioa.activity.MailActivity;
import cc.cloudist.yuchaioa.activity.MailDetailActivity;
import cc.cloudist.yuchaioa.activity.MailEditActivity;
import cc.cloudist.yuchaioa.activity.MailManageActivity;
import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.activity.WebActivity;
import cc.cloudist.yuchaioa.adapter.MailListAdapter;
import cc.cloudist.yuchaioa.fragment.MailFragment;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.view.FooterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.OaServer;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * Compared against a seed mail's "folder" value to tell inbox from trash after delete and
     * recover.
     */
    private static final String INBOX = "($Inbox)";
    private static final String TRASH = "($WebTrash)";
    /**
     * Replaced before every test; stored() and the seed edits in several tests all go through it.
     */
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startLoggedIn();
    }

    // ---- jobs

    @Test
    public void readEachFolderWithPagingAndRefresh() {
        // Entering from IndexActivity covers the real navigation: the mail entry's started intent
        // is what builds MailActivity.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index.findViewById(R.id.entry_mail));
        MailActivity activity = Robolectric.buildActivity(MailActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        // Runs posted work such as fragment creation and first loads before any tab is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收件箱", text(activity, R.id.navbar_title));
        // Expected first-load size per tab type, indexed by the fragment's "mail_type" argument;
        // the inbox shows one full page of 20 while more exist.
        int[] counts = {20, 2, 3, 0, 2};
        for (int type = 0; type < counts.length; type++) {
            assertEquals(counts[type], adapter(loaded(activity, type)).getCount());
        }
        MailFragment inbox = loaded(activity, 0);
        Mail first = adapter(inbox).getItem(0);
        assertEquals("关于五月份工作安排的通知", first.title);
        assertEquals("李四", first.from);
        assertTrue(first.unread);

        // Reaching the list's end requests the next page: 20 plus the remaining 3 gives 23.
        scrollToEnd(inbox);
        awaitCount(inbox, 23);

        // Moving the top inbox mail to trash in the seed leaves 22 inbox mails. A refresh must
        // restart from page one, showing 20 with the next mail on top, rather than keep the 23
        // already listed.
        stored("zhangsan", "关于五月份工作安排的通知").addProperty("folder", TRASH);
        refresh(inbox);
        StandIn.waitUntil(() -> adapter(inbox).getCount() == 20 && adapter(inbox).getItem(0).title.equals("周例会纪要"));
    }

    @Test
    public void searchAFolder() {
        MailFragment inbox = loaded(mailScreen(), 0);
        EditText text = inbox.getView().findViewById(R.id.search_text);
        // Typing alone starts the search; no button is pressed, so the test waits for the list to
        // shrink to the one match.
        text.setText("预算");
        StandIn.waitUntil(() -> adapter(inbox).getCount() == 1);
        Mail found = adapter(inbox).getItem(0);
        assertEquals("请审阅季度预算草案", found.title);
        assertTrue(found.hasFile && found.unread);
        // Checked without waiting: clearing the search text must bring back the full 20-row list
        // at once.
        text.setText("");
        assertEquals(20, adapter(inbox).getCount());
    }

    @Test
    public void openAMailWithDetailsAttachmentAndLink() throws Exception {
        String body = "<p style=\"color:#c00\">请审阅季度预算草案，详见正文。</p><p>已完成 80%</p>";
        stored("zhangsan", "请审阅季度预算草案").addProperty("body", body);
        MailActivity activity = mailScreen();
        MailFragment inbox = loaded(activity, 0);
        ListView list = inbox.getView().findViewById(R.id.listView);
        // Row 2 of the seeded inbox is the mail whose body was just replaced, so the order of the
        // seed matters here.
        adapter(inbox).getView(2, null, list).performClick();
        MailDetailActivity detail = detail(shadowOf(activity).getNextStartedActivity());
        assertEquals("王五 发至 张三", text(detail, R.id.fromto));
        WebView content = detail.findViewById(R.id.content);
        // The HTML body must reach the WebView unchanged, inline style included.
        assertEquals(body, shadowOf(content).getLastLoadDataWithBaseURL().data);
        // Opening the detail alone must have cleared the unread flag on the server's copy.
        assertFalse(stored("zhangsan", "请审阅季度预算草案").get("unread").getAsBoolean());

        click(detail.findViewById(R.id.detail));
        Activity details = Robolectric.buildActivity(CommonKeyValueActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The key-value screen lists the header fields; only the sender row is checked.
        assertTrue(StandIn.text(details.findViewById(R.id.content_container)).contains("发件人：王五"));

        TextView link = detail.findViewById(R.id.link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("?opendocument"));

        // Granted up front so the attachment click goes straight to the confirm dialog instead of
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView files = detail.findViewById(R.id.file_list);
        files.getAdapter().getView(0, null, files).performClick();
        // The dialog text names the file and its size; pressing OK starts the download whose
        // content is read back next.
        press(awaitDialog("确定下载请审阅季度预算草案.txt(大小111 B)？"), DialogInterface.BUTTON_POSITIVE);
        String file = get(StandIn.lastDownload());
        assertTrue(file.startsWith("附件：请审阅季度预算草案\n"));
    }

    @Test
    public void writeAndSendWithReceiversFromThePicker() {
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class).setup().get();
        click(edit.findViewById(R.id.add_recv));
        // Adding a receiver goes through RecvSelectActivity for a result; its request code is
        // reused below to hand back a pick.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(RecvSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(edit).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, picked("李四", "lisi@NIC"));
        // A result under code 21 is delivered too. The receiver field stays unchanged, yet zhaoliu
        // still gets the mail, so that code fills a different recipient list.
        shadowOf(edit).callOnActivityResult(21, Activity.RESULT_OK, picked("赵六", "zhaoliu@NIC"));
        assertEquals("李四;", text(edit, R.id.receiver_text));
        ((EditText) edit.findViewById(R.id.subject)).setText("周报");
        ((EditText) edit.findViewById(R.id.body)).setText("本周完成了接口联调。");
        send(edit);
        // Sending leaves the author's copy in the sent folder and a fresh unread copy for each
        // recipient.
        assertEquals("($WebSent)", stored("zhangsan", "周报").get("folder").getAsString());
        assertTrue(stored("lisi", "周报").get("unread").getAsBoolean());
        assertEquals("本周完成了接口联调。", stored("zhaoliu", "周报").get("body").getAsString());
    }

    @Test
    public void editADraftAndSendIt() throws Exception {
        MailActivity activity = mailScreen();
        // Tab type 1 holds the drafts; clicking one reopens it in the editor.
        MailFragment drafts = loaded(activity, 1);
        adapter(drafts).getView(0, null, (ViewGroup) drafts.getView().findViewById(R.id.listView)).performClick();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The editor only fills its fields after the compose page's mail data reaches the JS
        // bridge, which pageLoads drives by hand.
        pageLoads(edit);
        assertEquals("下周一出发。", text(edit, R.id.body).trim());
        assertEquals("重要", text(edit, R.id.important_text));
        assertEquals("李四;", text(edit, R.id.receiver_text));
        send(edit);
        assertEquals("($WebSent)", stored("zhangsan", "关于下周出差的安排").get("folder").getAsString());
        // The recipient's body ends with the quoted original the draft page carried.
        assertTrue(stored("lisi", "关于下周出差的安排").get("body").getAsString().endsWith("<hr><p>原邮件</p>"));
    }

    @Test
    public void replyAllAndForward() throws Exception {
        // Reply-all puts the author in the receiver field and the other addressees in the copy
        // field.
        MailEditActivity reply = transmit(detail(0, "周例会纪要"), R.id.reply_all, R.id.no_file);
        assertEquals("答复: 周例会纪要", text(reply, R.id.subject));
        assertEquals("赵六;", text(reply, R.id.receiver_text));
        assertEquals("李四; 赵六;", text(reply, R.id.copy_text));
        send(reply);
        assertTrue(stored("lisi", "答复: 周例会纪要").get("body").getAsString().contains("周例会纪要，详见正文"));

        // A forward starts with no receivers but keeps the attachment; a picker result under code
        // 2000 then adds the one receiver.
        MailEditActivity forward = transmit(detail(0, "请审阅季度预算草案"), R.id.transmit, R.id.normal);
        assertEquals("", text(forward, R.id.receiver_text));
        assertEquals(1, ((ListView) forward.findViewById(R.id.file_list)).getAdapter().getCount());
        shadowOf(forward).callOnActivityResult(2000, Activity.RESULT_OK, picked("李四", "lisi@NIC"));
        send(forward);
        assertEquals(1, stored("lisi", "转发: 请审阅季度预算草案").getAsJsonArray("files").size());
    }

    @Test
    public void aReplyAfterAForwardOffersTheBodyWithoutTheOriginal() {
        MailDetailActivity detail = detail(0, "周例会纪要");
        click(detail.findViewById(R.id.btm_transmit));
        // Choosing forward hides the body option named nothing; the popup is then dismissed and
        // reopened for a reply.
        click(latestPopup().getContentView().findViewById(R.id.transmit));
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.nothing).getVisibility());
        latestPopup().dismiss();
        click(detail.findViewById(R.id.btm_transmit));
        click(latestPopup().getContentView().findViewById(R.id.reply_author));
        // The same option must show again for a reply, so the popup's option visibility has to be
        // reset for each choice rather than kept from the last one.
        assertEquals(View.VISIBLE, latestPopup().getContentView().findViewById(R.id.nothing).getVisibility());
    }

    @Test
    public void markReadUnreadFollowUpAndCancelIt() {
        MailDetailActivity detail = detail(0, "周例会纪要");
        // Both marks go through the bottom bar's popup menu; the server flags are read right after
        // each toast.
        assertEquals("标记成功", toastAfter(() -> mark(detail, R.id.mark_unread)));
        assertTrue(stored("zhangsan", "周例会纪要").get("unread").getAsBoolean());
        assertEquals("标记成功", toastAfter(() -> mark(detail, R.id.mark_other)));
        assertTrue(stored("zhangsan", "周例会纪要").get("followUp").getAsBoolean());

        // Opened as from tab type 3, the detail hides the mark button and offers cancel instead;
        // cancelling clears the flag and brings the mark button back.
        MailDetailActivity followed = detail(3, "周例会纪要");
        assertEquals(View.GONE, followed.findViewById(R.id.btm_mark).getVisibility());
        assertEquals("取消标记成功", toastAfter(() -> click(followed.findViewById(R.id.btm_cancel_mark))));
        assertFalse(stored("zhangsan", "周例会纪要").get("followUp").getAsBoolean());
        assertEquals(View.VISIBLE, followed.findViewById(R.id.btm_mark).getVisibility());
    }

    @Test
    public void deleteRecoverAndDeleteForGood() {
        MailDetailActivity detail = detail(0, "周例会纪要");
        // Deleting from the inbox moves the mail to the trash folder and closes the detail.
        assertEquals("删除成功", toastAfter(() -> deleteConfirmed(detail)));
        assertTrue(detail.isFinishing());
        assertEquals(TRASH, stored("zhangsan", "周例会纪要").get("folder").getAsString());

        // Opened from the trash (type 4), the detail hides forwarding and offers recover, which
        // puts the mail back in the inbox.
        MailDetailActivity trashed = detail(4, "周例会纪要");
        assertEquals(View.GONE, trashed.findViewById(R.id.btm_transmit).getVisibility());
        assertEquals("恢复成功", toastAfter(() -> click(trashed.findViewById(R.id.btm_recover_trash))));
        assertEquals(INBOX, stored("zhangsan", "周例会纪要").get("folder").getAsString());

        MailDetailActivity old = detail(4, "已取消的会议");
        // Deleting a mail that is already in the trash removes the record outright instead of
        // moving it.
        assertEquals("删除成功", toastAfter(() -> deleteConfirmed(old)));
        assertNull(stored("zhangsan", "已取消的会议"));
    }

    @Test
    public void emptyTheTrash() {
        // Trash management; clearing needs a confirm and must remove every trashed record, two of
        // which are checked.
        MailManageActivity manage = manage(4);
        assertEquals("清空成功", toastAfter(() -> {
            click(manage.findViewById(R.id.btm_clear_trash));
            press(awaitDialog("确定清空废纸篓？"), DialogInterface.BUTTON_POSITIVE);
        }));
        assertTrue(manage.isFinishing());
        assertNull(stored("zhangsan", "已取消的会议"));
        assertNull(stored("zhangsan", "广告：办公软件促销"));
    }

    @Test
    public void selectAllOrSomeAndActOnThem() throws Exception {
        MailManageActivity manage = manage(0);
        // The first navbar menu item here selects the whole list, so the mark below applies to
        // every inbox mail.
        click(navMenu(manage));
        assertEquals("标记成功", toastAfter(() -> {
            click(manage.findViewById(R.id.btm_mark));
            pickMenu(R.id.mark_hadread);
        }));
        // The unread-count page is fetched directly and stripped to its digits; 0 means every mail
        // was marked read.
        assertEquals("0", get("http://mail01.company.example/mail/zhangsan.nsf/pa_GetUnreadCount?openpage&callback=jsonp").replaceAll("\\D", ""));

        // Pressing the same item again, then picking row 1, leaves a single mail to delete, so the
        // count drops from 20 to 19.
        click(navMenu(manage));
        ListView list = manage.findViewById(R.id.listView);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("删除成功", toastAfter(() -> click(manage.findViewById(R.id.btm_delete))));
        assertEquals(19, list.getAdapter().getCount());
        assertEquals(TRASH, stored("zhangsan", "周例会纪要").get("folder").getAsString());
    }

    // ---- rules

    @Test
    public void theLastPageEndsPaging() {
        MailFragment inbox = loaded(mailScreen(), 0);
        scrollToEnd(inbox);
        awaitCount(inbox, 23);
        scrollToEnd(inbox);
        // Footer child 0 is the loading indicator. The last page returned only 3 of a possible 20,
        // so paging ended and a further scroll starts nothing.
        assertEquals(View.GONE, footer(inbox).getChildAt(0).getVisibility());

        // Exactly one page: the next one is empty and ends paging without the "empty" text.
        for (String subject : new String[]{"节假日值班表", "技术交流会邀请", "供应商评估结果"}) {
            stored("zhangsan", subject).addProperty("folder", TRASH);
        }
        refresh(inbox);
        awaitCount(inbox, 20);
        scrollToEnd(inbox);
        // A first page of exactly 20 may have more behind it, so the scroll still asks for another
        // page.
        assertEquals(View.VISIBLE, footer(inbox).getChildAt(0).getVisibility());
        awaitIdle(inbox);
        assertEquals(20, adapter(inbox).getCount());
        // That empty second page adds no rows and ends paging without showing the footer's empty
        // text in child 1.
        assertEquals(View.GONE, footer(inbox).getChildAt(1).getVisibility());
        scrollToEnd(inbox);
        assertEquals(View.GONE, footer(inbox).getChildAt(0).getVisibility());
    }

    /** Scrolling stops with the last mail as the last row shown, the footer still below it. */
    @Test
    public void aStopAtTheLastMailLoadsEachMailOnce() {
        MailFragment inbox = loaded(mailScreen(), 0);
        stopAtLastMail(inbox);
        awaitIdle(inbox);
        // One stop at the end must load the next page only once: 20 plus 3, with no mail listed
        // twice.
        assertEquals(23, adapter(inbox).getCount());

        ((EditText) inbox.getView().findViewById(R.id.search_text)).setText("详见正文");
        // The search has 23 hits but shows the first 20; paging the search must follow the same
        // once-only rule.
        awaitCount(inbox, 20);
        stopAtLastMail(inbox);
        awaitIdle(inbox);
        assertEquals(23, adapter(inbox).getCount());
    }

    private static void stopAtLastMail(MailFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.listView);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int rows = adapter(fragment).getCount();
        // Reports a scroll from row 0 with every mail visible, where the total counts the footer
        // as one more row. With 20 mails that is onScroll(list, 0, 20, 21).
        listener.onScroll(list, 0, rows, rows + 1);
        // The idle state change comes after the scroll position, as a real fling ending at the
        // bottom would deliver them.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void anEmptyFolderOrSearchSaysSo() {
        MailActivity activity = mailScreen();
        MailFragment followUp = loaded(activity, 3);
        assertEquals(0, adapter(followUp).getCount());
        // An empty tab shows the empty text in footer child 1 instead of rows.
        assertEquals("暂无数据", ((TextView) footer(followUp).getChildAt(1)).getText().toString());

        MailFragment inbox = loaded(activity, 0);
        ((EditText) inbox.getView().findViewById(R.id.search_text)).setText("不存在的内容");
        awaitIdle(inbox);
        assertEquals(0, adapter(inbox).getCount());
        assertEquals("暂无数据", ((TextView) footer(inbox).getChildAt(1)).getText().toString());
    }

    @Test
    public void aDraftWithNoSubjectIsSavedAsUntitled() {
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.body)).setText("稍后补充");
        edit.onBackPressed();
        // The neutral button of the leave dialog saves the draft; a second dialog confirms the
        // save before the editor closes.
        press(awaitDialog("确定退出编辑，放弃保存?"), DialogInterface.BUTTON_NEUTRAL);
        press(awaitDialog("草稿保存成功！"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // With no subject typed, the draft is stored under the placeholder subject shown in the
        // dialog-free case.
        JsonObject draft = stored("zhangsan", "无主题");
        assertEquals("($WebDrafts)", draft.get("folder").getAsString());
        assertEquals("稍后补充", draft.get("body").getAsString());
    }

    @Test
    public void anActionTheServerRefusesKeepsTheScreen() {
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.subject)).setText("没有收件人");
        // Sending with no receiver fails: a toast, the editor stays open and nothing is stored.
        assertEquals("发送失败", toastAfter(() -> click(navMenu(edit))));
        assertFalse(edit.isFinishing());
        assertNull(stored("zhangsan", "没有收件人"));

        MailDetailActivity detail = detail(0, "周例会纪要");
        // Removing the mail's seed record behind the open detail makes the server refuse the
        // delete, which must keep the detail open.
        server.seed("mail").getAsJsonObject().getAsJsonArray("mails").remove(stored("zhangsan", "周例会纪要"));
        assertEquals("删除失败", toastAfter(() -> deleteConfirmed(detail)));
        assertFalse(detail.isFinishing());
    }

    // ---- helpers

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's mail of that file with that subject now, or null. */
    private JsonObject stored(String uname, String subject) {
        // Scans the live seed array and returns the matching object itself. Edits to the result
        // change what the server answers next; a missing uname or subject field in a record would
        // throw.
        for (JsonElement e : server.seed("mail").getAsJsonObject().getAsJsonArray("mails")) {
            JsonObject mail = e.getAsJsonObject();
            if (mail.get("uname").getAsString().equals(uname) && mail.get("subject").getAsString().equals(subject)) {
                return mail;
            }
        }
        return null;
    }

    private static MailActivity mailScreen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        // Lets the tabs' fragments be created and their first requests start before a caller looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The tab's fragment once its first load has come back. */
    private static MailFragment loaded(MailActivity activity, int type) {
        // Tabs are told apart by the "mail_type" argument; a missing one fails the test with the
        // tab number.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MailFragment && f.getArguments().getInt("mail_type") == type) {
                // Waits for the loading indicator to hide before the fragment is handed back, so
                // callers read a settled adapter.
                awaitIdle((MailFragment) f);
                return (MailFragment) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static MailListAdapter adapter(MailFragment fragment) {
        // Read by field name, so renaming the fragment's private fields breaks every helper built
        // on these two.
        return ReflectionHelpers.getField(fragment, "mAdapter");
    }

    private static FooterView footer(MailFragment fragment) {
        return ReflectionHelpers.getField(fragment, "mFooterView");
    }

    private static void awaitIdle(final MailFragment fragment) {
        // Child 0 of the footer is the loading indicator; anything other than visible counts as
        // idle.
        StandIn.waitUntil(() -> footer(fragment).getChildAt(0).getVisibility() != View.VISIBLE);
    }

    private static void awaitCount(final MailFragment fragment, final int count) {
        StandIn.waitUntil(() -> adapter(fragment).getCount() == count);
    }

    private static void scrollToEnd(MailFragment fragment) {
        StandIn.scrollToEnd((ListView) fragment.getView().findViewById(R.id.listView));
    }

    private static void refresh(MailFragment fragment) {
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // Calls the layout's own refresh listener directly: the same path as a pull gesture, with
        // no touch events.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private MailDetailActivity detail(int type, String subject) {
        JsonObject stored = stored("zhangsan", subject);
        Mail mail = new Mail();
        // The detail looks the mail up by the seed's "unid"; hasFile follows whether the record
        // has a "files" array.
        mail.uid = stored.get("unid").getAsString();
        mail.title = subject;
        mail.hasFile = stored.has("files");
        // The "from_type" extra is the tab the detail is opened from, which picks the bottom bar's
        // actions, for example recover for type 4.
        return detail(new Intent(RuntimeEnvironment.getApplication(), MailDetailActivity.class)
                .putExtra("mail", mail).putExtra("from_type", type));
    }

    private static MailDetailActivity detail(Intent intent) {
        final MailDetailActivity detail = Robolectric.buildActivity(MailDetailActivity.class, intent).setup().get();
        // The container shows only once the mail has loaded, so callers can inspect fields right
        // away.
        StandIn.waitUntil(() -> detail.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static MailManageActivity manage(int type) {
        MailActivity activity = mailScreen();
        // Each tab's edit button starts the management screen for that folder.
        click(loaded(activity, type).getView().findViewById(R.id.edit));
        return Robolectric.buildActivity(MailManageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickMenu(int itemId) {
        ListView menu = latestPopup().getContentView().findViewById(R.id.menu_list);
        // Clicks the row whose adapter id equals the menu item id; if none matches, nothing is
        // clicked and the later toast wait fails.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == itemId) {
                menu.performItemClick(null, i, itemId);
            }
        }
        // Runs the click's posted work so the action's request goes out before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void mark(MailDetailActivity detail, int itemId) {
        click(detail.findViewById(R.id.btm_mark));
        pickMenu(itemId);
    }

    private static void deleteConfirmed(MailDetailActivity detail) {
        click(detail.findViewById(R.id.btm_delete));
        press(awaitDialog("确定删除邮件？"), DialogInterface.BUTTON_POSITIVE);
    }

    private static AlertDialog awaitDialog(final String message) {
        StandIn.waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Matches on the latest dialog only, and only while it is showing. A null message
            // reads as "null" and never matches.
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    /** Runs the step and returns the text of the toast it leads to. */
    private static String toastAfter(Runnable step) {
        // Counted first so a toast shown before the step, even with the same text, is not mistaken
        // for its result.
        final int shown = ShadowToast.shownToastCount();
        step.run();
        StandIn.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent picked(String name, String address) {
        Receiver receiver = new Receiver();
        receiver.txName = name;
        receiver.txDominoMail = address;
        ArrayList<Receiver> receivers = new ArrayList<>();
        receivers.add(receiver);
        // Shaped like the picker's result: one Receiver with name and mail address under the
        // "receivers" extra.
        return new Intent().putParcelableArrayListExtra("receivers", receivers);
    }

    private static View navMenu(Activity activity) {
        // The first item of the navbar menu: send in the editor, select all in the management
        // screen.
        return ((ViewGroup) activity.findViewById(R.id.navbar_menu_container)).getChildAt(0);
    }

    private static void send(MailEditActivity edit) {
        click(navMenu(edit));
        // Success means the confirm dialog, then the editor finishing once it is dismissed.
        press(awaitDialog("邮件发送成功！"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    /** Reply or forward from the detail's bottom bar: who, then the body option. */
    private static MailEditActivity transmit(MailDetailActivity detail, int who, int body) throws Exception {
        click(detail.findViewById(R.id.btm_transmit));
        // Both choices come from the most recent popup, which is read again after the first click.
        click(latestPopup().getContentView().findViewById(who));
        click(latestPopup().getContentView().findViewById(body));
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        pageLoads(edit);
        return edit;
    }

    /** The compose page loads; the app injects transmit_mail_get.js; the bridge gets what it sends (no JS here). */
    private static void pageLoads(MailEditActivity edit) throws Exception {
        WebView web = edit.findViewById(R.id.dummy_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String page = get(url);
        // onPageFinished is where the app injects its script; the check below proves it then
        // loaded a call to interface.onMailLoad.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:interface.onMailLoad("));
        // With no JS engine, the mail data is cut from the page's script block, up to the first
        // ";</script>", and handed to the bridge as the page would.
        Matcher data = Pattern.compile("var mailData = (.*?);</script>").matcher(page);
        assertTrue(data.find());
        Object bridge = shadowOf(web).getJavascriptInterface("interface");
        Method onMailLoad = bridge.getClass().getMethod("onMailLoad", String.class);
        // The bridge's class may not be public, so the method is made accessible before invoking
        // it.
        onMailLoad.setAccessible(true);
        onMailLoad.invoke(bridge, data.group(1));
        // The bridge's work is posted to the main thread; once it runs, the edit form becomes
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_container).getVisibility());
    }
}
