/*
 * Drives the new-workflow, fixed-form and meeting screens under Robolectric against the server
 * that StandIn starts, playing the part of the WebView's page because the WebView runs no script.
 * PageWebView records each script the app runs with its callback, and answerScripts replies to
 * them from the HTML that fetch last stored in mPage. A test calls openForm and then save in that
 * order. openForm fetches the form page and fires the page-load callbacks. save clicks save, posts
 * the page's form to its action URL, reloads the resulting page and expects the workflow detail
 * screen. mPage and mPageUrl are the state these steps share and overwrite on every fetch.
 */
package cc.cloudist.yuchaioa.newflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.CreateNewWorkFlowActivity;
import cc.cloudist.yuchaioa.activity.GetMeetingActivity;
import cc.cloudist.yuchaioa.activity.IndexActivity;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.activity.MeetingDetail;
import cc.cloudist.yuchaioa.activity.WebActivityToWorkFlowNew;
import cc.cloudist.yuchaioa.activity.WorkFlowDetailActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowNewActivity;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.view.FooterView;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * New workflows and meetings against the stand-in. A WebView runs no script here: each script the app
 * runs is answered as the stand-in's page would (its JS literal, or the JSON of #S_Title's text), and
 * the page's own steps (a form post) are done as the page does them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewFlowTest.PageWebView.class)
public class NewFlowTest {

    /** Keeps every script the app runs with its callback (the stock shadow keeps only the last). */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Each entry is {script, callback}, and the callback may be null. answerScripts takes
         * entries from the front, so they are handled in the order the app ran them.
         */
        final List<Object[]> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The super call keeps the stock shadow's last-evaluated script, which save and the
            // drive test still read through getLastEvaluatedJavascript.
            super.evaluateJavascript(script, callback);
            scripts.add(new Object[]{script, callback});
        }
    }

    /**
     * The body of the last fetch, searched by evaluate and by the form and applyid patterns in
     * save.
     */
    private String mPage;
    /**
     * The URL the last fetch ended at after redirects. It is the base for resolving the form's
     * action and the URL passed to the page callbacks.
     */
    private String mPageUrl;

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent waitNext(final Activity activity) {
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        StandIn.waitUntil(() -> (next[0] = next(activity)) != null);
        return next[0];
    }

    /** GET (form null) or POST the url as the WebView does, with the app's cookies; follows redirects. */
    private void fetch(String url, String form) throws Exception {
        HttpURLConnection c = StandIn.open(url, form);
        // The URL is the assertion message, so a failed status names the request that failed.
        assertEquals(url, 200, c.getResponseCode());
        mPage = StandIn.body(c);
        // getURL gives the address after redirects. After a form post that redirects, this is the
        // saved document's page, not the action URL.
        mPageUrl = c.getURL().toString();
    }

    private static WebView webView(WebActivityToWorkFlowNew form) {
        return (WebView) form.findViewById(R.id.webview2);
    }

    /** What evaluateJavascript gives for the scripts the app asks the page. */
    private String evaluate(String script) {
        // A page line such as var S_SubmitOpera = [...]; answers the script S_SubmitOpera with the
        // text between " = " and the first semicolon. The script text is used inside the pattern
        // as it stands.
        Matcher m = Pattern.compile("var " + script + " = ([^;]*);").matcher(mPage);
        if (m.find()) {
            return m.group(1);
        }
        // Otherwise a script that mentions #S_Title gets that element's text as a JSON string, the
        // way evaluateJavascript returns a string: text Foo becomes "Foo" in quotes. Any other
        // script gets "null".
        m = Pattern.compile("id=\"S_Title\"[^>]*>([^<]*)<").matcher(mPage);
        return script.contains("#S_Title") && m.find() ? new Gson().toJson(m.group(1)) : "null";
    }

    @SuppressWarnings("unchecked")
    private void answerScripts(WebActivityToWorkFlowNew form) {
        // A callback may run further scripts, which are appended to this same list. The loop
        // therefore runs until the list is empty instead of walking a snapshot.
        List<Object[]> scripts = ((PageWebView) shadowOf(webView(form))).scripts;
        while (!scripts.isEmpty()) {
            Object[] s = scripts.remove(0);
            // Scripts run without a callback are dropped, because nothing waits for their value.
            if (s[1] != null) {
                ((ValueCallback<String>) s[1]).onReceiveValue(evaluate((String) s[0]));
            }
        }
        // Runs whatever the callbacks posted to the main thread before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView has loaded the page at mPageUrl. */
    private void pageLoaded(WebActivityToWorkFlowNew form) {
        WebView webView = webView(form);
        // Started and then finished, in the order a real WebView reports a load, so the app's
        // client sees both for the same URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, mPageUrl, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, mPageUrl);
        answerScripts(form);
        // Advances the main looper's clock by a second, so tasks posted with a delay of up to a
        // second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the form screen the intent starts, and its page. */
    private WebActivityToWorkFlowNew openForm(Intent intent) throws Exception {
        // setup() takes the screen through create, start and resume. The assertion checks that the
        // WebView was asked to load the intent's url extra. The test then fetches that URL itself,
        // since the shadow loads nothing.
        WebActivityToWorkFlowNew form = Robolectric.buildActivity(WebActivityToWorkFlowNew.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf(webView(form)).getLastLoadedUrl());
        fetch(intent.getStringExtra("url"), null);
        pageLoaded(form);
        assertEquals(View.VISIBLE, webView(form).getVisibility());
        return form;
    }

    /** Taps save: the app runs TFE.Save(), which posts the form; the saved document's page loads. Returns the detail opened. */
    private WorkFlow save(WebActivityToWorkFlowNew form, String fields) throws Exception {
        ((View) ReflectionHelpers.getField(form, "imageView")).performClick();
        // The click's scripts are answered first, so the last evaluated script is the save call
        // the assertion expects.
        answerScripts(form);
        assertEquals("TFE.Save();", shadowOf(webView(form)).getLastEvaluatedJavascript());
        // Takes the first form element's action from the page. It may be relative and is resolved
        // against mPageUrl below.
        Matcher action = Pattern.compile("<form [^>]*action=\"([^\"]+)\"").matcher(mPage);
        assertTrue(action.find());
        Matcher applyId = Pattern.compile("name=\"applyid\" value=\"([^\"]+)\"").matcher(mPage);
        // fields must already be URL-encoded. When the page has a hidden applyid input, its value
        // is appended, e.g. "txReason=...&applyid=A1".
        fetch(new URL(new URL(mPageUrl), action.group(1)).toString(), fields + (applyId.find() ? "&applyid=" + applyId.group(1) : ""));
        // mPageUrl now holds the page the post ended at, so the WebView is told to load the saved
        // document.
        webView(form).loadUrl(mPageUrl);
        pageLoaded(form);
        Intent detail = waitNext(form);
        assertEquals(WorkFlowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is started with autoSign2 set to "1" after a save.
        assertEquals("1", detail.getStringExtra("autoSign2"));
        return detail.getParcelableExtra("workflow");
    }

    @Test
    public void aFormFromTheNodesListSavedOpensTheNewWorkflowFirstInThePendingList() throws Exception {
        StandIn.startLoggedIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.entry_new_workflow).performClick();
        CreateNewWorkFlowActivity list = Robolectric.buildActivity(CreateNewWorkFlowActivity.class, next(index)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.new_workflow_listview);
        // getView builds a fresh row, and the row's own click listener starts the form, so it
        // works without the row being on screen.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent intent = next(list);
        assertEquals("干部/员工请假审批流程", intent.getStringExtra("title"));
        WebActivityToWorkFlowNew form = openForm(intent);
        // The field values are percent-encoded UTF-8, as a browser would post them.
        WorkFlow flow = save(form, "txReason=%E5%B9%B4%E5%81%87&txStartDate=2030-07-01&txEndDate=2030-07-03");
        assertTrue(flow.title, flow.title.startsWith("员工请假-张三-"));
        assertEquals("员工自助流程", flow.type);
        assertEquals("N_2C89B502B6BED1099D17D25B7AD74840", flow.getNode());
        // The detail's page is the saved document's, where its creator submits it.
        assertTrue(mPage.contains("var S_SubmitOpera = [{\"name\":\"提交\",\"opera\":\"Submit\""));
        assertTrue(mPage, mPage.contains("<tr><td>事由</td><td>年假</td></tr><tr><td>开始日期</td><td>2030-07-01</td></tr>"
                + "<tr><td>结束日期</td><td>2030-07-03</td></tr>"));
    }

    @Test
    public void aFixedFormSavedTakesDriveFilesIntoTheNewWorkflow() throws Exception {
        StandIn.startLoggedIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.entry_new_workflow_forms).performClick();
        WorkFlowNewActivity forms = Robolectric.buildActivity(WorkFlowNewActivity.class, next(index)).setup().get();
        forms.findViewById(R.id.outgoing_process).performClick();
        WebActivityToWorkFlowNew form = openForm(next(forms));
        WorkFlow flow = save(form, "txReason=%E5%A4%96%E5%87%BA");
        assertTrue(flow.title, flow.title.startsWith("干部外出审批-张三-"));
        // info is split on "|": its third field is the database path passed to the drive upload,
        // and its fourth field is the category used below to list the document's files.
        String db = flow.info.split("\\|")[2];

        // The saved page's drive button, then a pick and its upload on the drive screen.
        ReflectionHelpers.callInstanceMethod(shadowOf(webView(form)).getJavascriptInterface("bridge"), "onYunPanUpload",
                ReflectionHelpers.ClassParameter.from(String.class, "_Swf_ATT"),
                ReflectionHelpers.ClassParameter.from(String.class, db));
        // The page's drive button called the bridge, and the drive screen is opened from the
        // intent that call started.
        final YunPanUploadActivity drive = Robolectric.buildActivity(YunPanUploadActivity.class, next(form)).setup().get();
        final ListView disk = (ListView) drive.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        // Waits until the drive list has more than one row, so the row at position 2 exists before
        // it is tapped.
        StandIn.waitUntil(() -> disk.getAdapter().getCount() > 1);
        disk.getAdapter().getView(2, null, disk).performClick();
        drive.findViewById(R.id.bottom_selected).performClick();
        StandIn.waitUntil(() -> drive.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the drive screen has finished and the main looper has idled, the form must have run
        // onYunPanUploadFinish with the picked file's name.
        String finish = shadowOf(webView(form)).getLastEvaluatedJavascript();
        assertTrue(finish, finish.startsWith("onYunPanUploadFinish(") && finish.contains("公司通讯录.xlsx"));
        // Checks on the server that the file was attached, by reading the document's file view for
        // its category.
        fetch("http://" + flow.getHost() + "/" + db + "/vws_FileInfo?readviewentries&RestrictToCategory=" + flow.info.split("\\|")[3], null);
        assertTrue(mPage, mPage.contains("公司通讯录.xlsx"));
    }

    @Test
    public void aMeetingsLeaveIsAskedThroughItsLeaveForm() throws Exception {
        StandIn.startLoggedIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.entry_meetings).performClick();
        final GetMeetingActivity meetings = Robolectric.buildActivity(GetMeetingActivity.class, next(index)).setup().get();
        final ListView list = (ListView) meetings.findViewById(R.id.meeting_listview);
        // Waits until rows have arrived; the exact count of 3 is then checked.
        StandIn.waitUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("三季度经营分析会", ((TextView) row.findViewById(R.id.meeting_topic)).getText().toString());
        // Position 1 and id 1 are passed, matching the row that was just checked.
        list.performItemClick(row, 1, 1);
        MeetingDetail detail = Robolectric.buildActivity(MeetingDetail.class, next(meetings)).setup().get();
        assertEquals("总部三楼第一会议室", ((TextView) detail.findViewById(R.id.detail_room)).getText().toString());
        assertEquals("填写会议通知", ((TextView) detail.findViewById(R.id.detail_state)).getText().toString());
        ViewGroup menu = ReflectionHelpers.getField(detail, "mNarbarMenuContainer");
        // The last item in the detail screen's navbar menu opens the leave form.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        WebActivityToWorkFlowNew form = openForm(next(detail));
        assertTrue(mPage.contains("三季度经营分析会"));
        WorkFlow flow = save(form, "txReason=%E5%87%BA%E5%B7%AE");
        assertTrue(flow.title, flow.title.startsWith("会议请假-三季度经营分析会-张三-"));
        assertEquals("会议管理", flow.type);
    }

    @Test
    public void aSavedFormOpenedFirstWaitsForItsButtonAndAnswersItsPage() throws Exception {
        StandIn.startLoggedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivityToWorkFlowNew.startActivity(host, "差旅费报销", "http://oadev01.example/ecp/N_2C89B502B6BED1099D17D25B7AD74840"
                + "/gs_fybx.nsf/s_vws_all/%5EC1001?editdocument&aid=C1001A2");
        Intent intent = next(host);
        openForm(intent);
        // Opened again, as after a first time: its first load waits for the button as well.
        WebActivityToWorkFlowNew form = openForm(intent);
        // No screen has started because save was not tapped: the repeated first load also waits
        // for the button.
        assertEquals(null, next(form));
        // The page's drive button before the workflow is known, then a tip the page sends from its own thread.
        final Object bridge = shadowOf(webView(form)).getJavascriptInterface("bridge");
        // The drive button before the workflow exists must show a toast and start nothing.
        ReflectionHelpers.callInstanceMethod(bridge, "onYunPanUpload",
                ReflectionHelpers.ClassParameter.from(String.class, "_Swf_ATT"),
                ReflectionHelpers.ClassParameter.from(String.class, "ecp/N_2C89B502B6BED1099D17D25B7AD74840/gs_fybx.nsf"));
        assertEquals("请先保存流程", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(form));
        // JavaScript interface methods are called on a non-main thread, so the tip is sent from
        // its own thread. The test joins it and then idles the main looper to run what it posted.
        Thread page = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "showTipBox",
                ReflectionHelpers.ClassParameter.from(String.class, "<b>已保存</b>")));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shows the tip's text with the <b> markup removed.
        assertEquals("已保存", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        ((View) ReflectionHelpers.getField(form, "imageView")).performClick();
        answerScripts(form);
        Intent detail = waitNext(form);
        assertEquals(WorkFlowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail's title comes from the page that was answered, not from a post made by the
        // test.
        assertEquals("差旅费报销-上海展会", ((WorkFlow) detail.getParcelableExtra("workflow")).title);
    }

    @Test
    public void anExpiredSessionSendsBothFormListsToLogin() throws Exception {
        StandIn.startLoggedIn();
        StandIn.start();
        // Each list screen is opened after StandIn.start ran again on top of the logged-in start.
        // Each must then start LoginActivity.
        for (Class<? extends Activity> screen : new Class[]{CreateNewWorkFlowActivity.class, WorkFlowNewActivity.class}) {
            // The static flag is cleared before each screen, so both screens start with the same
            // value.
            LoginActivity.isFront = false;
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(LoginActivity.class.getName(), waitNext(activity).getComponent().getClassName());
        }
    }

    @Test
    public void aUserWithNoMeetingsSeesTheEmptyText() throws Exception {
        StandIn.start();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("zhaoliu");
        ((TextView) login.findViewById(R.id.password)).setText("zl888888");
        login.findViewById(R.id.submit).performClick();
        // Waits for the login to start its next screen, which shows the login with the other user
        // has completed.
        waitNext(login);
        GetMeetingActivity meetings = Robolectric.buildActivity(GetMeetingActivity.class).setup().get();
        // The footer's child at index 1 is its text, which only becomes visible once the load is
        // done.
        final TextView footer = (TextView) ((FooterView) ReflectionHelpers.getField(meetings, "mFooterView")).getChildAt(1);
        StandIn.waitUntil(() -> footer.getVisibility() == View.VISIBLE);
        assertEquals(meetings.getString(R.string.empty), footer.getText().toString());
        // The list's adapter counts the footer row too, so a count of 1 means no meetings were
        // listed.
        assertEquals(1, ((ListView) meetings.findViewById(R.id.meeting_listview)).getAdapter().getCount());
    }
}
