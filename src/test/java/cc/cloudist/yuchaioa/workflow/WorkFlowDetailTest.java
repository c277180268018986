/*
 * Robolectric tests of the workflow detail screen, run against the server that
 * StandIn.startLoggedIn returns. open builds WorkFlowDetailActivity from the intent a list row
 * would send and wraps its WebView in a FormPage. FormPage plays the page's side: it calls the
 * bridge and posts the form actions. A test drives the native UI, checks the script the app
 * injects into the page, and then sends the matching ajax call as the page would. The outcome is
 * then read back through the app's own requests: titles for the pending, transactions or handled
 * lists, and lastHistory for the newest history entry. Later sections cover the submit screen, the
 * staff picker result, the More operations, attachments and the form-field picker.
 */
package cc.cloudist.yuchaioa.workflow;

import static cc.cloudist.yuchaioa.StandIn.click;
import static cc.cloudist.yuchaioa.StandIn.footer;
import static cc.cloudist.yuchaioa.StandIn.fragment;
import static cc.cloudist.yuchaioa.StandIn.rows;
import static cc.cloudist.yuchaioa.StandIn.text;
import static cc.cloudist.yuchaioa.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.RecvSelectActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowDescribeActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowDetailActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowSubmitActivity;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.fragment.RetraceDialogFragment;
import cc.cloudist.yuchaioa.fragment.TransmitDialogFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowFileFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowHistoryFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowMoreFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowRemindFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowSubmitFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowTransmitFragment;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowHistoryList;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.OaServer;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowDetailTest {
    /**
     * The two node ids that the tests open workflows in.
     */
    private static final String A = "N_2C89B502B6BED1099D17D25B7AD74840";
    private static final String B = "N_2CC59444E6713AC954F84309A073C45C";
    private OaServer mServer;
    private WorkFlowDetailActivity mActivity;
    private FormPage mPage;

    @Before
    public void setUp() throws Exception {
        // The server is kept so that a test can change its seed data before acting.
        mServer = StandIn.startLoggedIn();
        // The permission is granted before any activity starts, so every test begins with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a pending workflow as its list row does, and lets its page load. */
    private void open(String node, String nsf, String cid, String aid) throws Exception {
        WorkFlow workFlow = new WorkFlow();
        workFlow.title = cid;
        // Builds the row's info string with "|" between parts. For openC1001 it is "OAAPP01|0" + A
        // + "|ecp/" + A + "/gs_fybx.nsf|C1001|C1001A2", and the first test checks the URL the
        // activity loads from it.
        workFlow.info = "OAAPP01|0" + node + "|ecp/" + node + "/" + nsf + "|" + cid + "|" + aid;
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WorkFlowDetailActivity.startActivity(host, workFlow, 0);
        // The activity is built from the intent the host recorded, so it gets the extras that
        // startActivity put in.
        mActivity = Robolectric.buildActivity(WorkFlowDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Looper idled first, so the WebView has loaded a URL before FormPage fetches it and
        // replays the page's calls.
        mPage = new FormPage((WebView) mActivity.findViewById(R.id.webview));
    }

    private void openC1001() throws Exception {
        open(A, "gs_fybx.nsf", "C1001", "C1001A2");
    }

    private static void clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog may be a framework or a support AlertDialog, depending on the screen.
        // The instanceof check picks the right cast, because casting to the other would throw.
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button));
    }

    private static ListView listOf(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list_view);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // One view is built per adapter row, with no convertView, and the text of the given id is
        // read from each.
        for (int i = 0; i < rows(list); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** The titles of the user's list (0 pending, 1 transactions, 2 handled) in node, through the app's request. */
    private static List<String> titles(int type, String node) {
        final List<String> titles = new ArrayList<>();
        // A one-element array, because the lambda can only capture effectively final locals.
        // waitUntil then polls until the listener flips it.
        final boolean[] done = {false};
        RequestManager.getInstance().addToRequestQueue(RequestManager.getInstance().fetchWorkFlowListAllNode(
                "oadev01.example", node, type, 1, 100, response -> {
                    for (WorkFlow w : response.workFlows) {
                        titles.add(w.title);
                    }
                    done[0] = true;
                }, null));
        StandIn.waitUntil(() -> done[0]);
        return titles;
    }

    private static WorkFlowHistoryList.History lastHistory(String cid) {
        final WorkFlowHistoryList[] list = {null};
        RequestManager.getInstance().addToRequestQueue(RequestManager.getInstance().fetchWorkFlowHistoryList(
                "oadev01.example", cid, response -> list[0] = response, null));
        StandIn.waitUntil(() -> list[0] != null);
        // The last element of the history list is the newest step; an empty history would throw
        // here.
        return list[0].history.get(list[0].history.size() - 1);
    }

    @Test
    public void opensAWorkflowWithItsFormFilesRemindForwardAndMore() throws Exception {
        openC1001();
        assertTrue(shadowOf((WebView) mActivity.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/ecp/" + A + "/gs_fybx.nsf/s_vws_all/%5EC1001?editdocument&aid=C1001A2"));
        assertEquals(A, PrefUtils.getSNode());
        // The script injected after the page loads is the whole workflowCopy.js asset.
        assertEquals(FileUtils.getStringFromAssert(mActivity, "workflowCopy.js"), mPage.lastScript());
        final ListView files = listOf(fragment(mActivity, WorkFlowFileFragment.class));
        // Files load by request, so the test waits for both rows before comparing names.
        waitUntil(() -> texts(files, R.id.name).size() == 2);
        assertEquals(Arrays.asList("发票.pdf", "行程单.txt"), texts(files, R.id.name));
        EditText remind = (EditText) fragment(mActivity, WorkFlowRemindFragment.class).getView().findViewById(R.id.remind_text);
        assertEquals("请尽快处理流程《差旅费报销-上海展会》，当前环节：部门经理审批", remind.getText().toString());
        // The remind text is filled in but disabled, following the page's remind-editable value.
        assertFalse(remind.isEnabled());
        assertEquals(Arrays.asList("挂起流程", "终止流程", "流程说明"),
                texts(listOf(fragment(mActivity, WorkFlowMoreFragment.class)), R.id.text));
        assertTrue(fragment(mActivity, WorkFlowTransmitFragment.class).isAdded());
        // The retrace action is offered for this workflow and the direct action is not; the direct
        // one appears only in the C1004 test.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.retrace).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.direct).getVisibility());
    }

    /** The approve icon, then agree with an opinion and submit, as the opinion panel does. */
    private void approve(String opinion) {
        // Nav-bar child 0 is the approve icon, which opens the approve container.
        click(mActivity.mNarbarMenuContainer.getChildAt(0));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.approve_container).getVisibility());
        click(mActivity.findViewById(R.id.agree));
        ((EditText) mActivity.findViewById(R.id.body)).setText(opinion);
        // Agreeing and typing an opinion makes the app select the second option of the opinion
        // list on the page, then set the opinion field to the typed text.
        assertTrue(mPage.lastScript().contains("children().eq(1).attr('selected', true);$('#_Swf_Opinion_').val('" + opinion + "')"));
    }

    @Test
    public void approvesChoosingTheNextStepAndItsHandlersWithTheProxyShown() throws Exception {
        openC1001();
        approve("费用属实");
        click(mActivity.findViewById(R.id.submit));
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提交", choice.getListView().getAdapter().getItem(0));
        // Item 0 of the choice dialog is the submit option, whose click script is checked next.
        shadowOf(choice).clickOnItem(0);
        assertTrue(mPage.lastScript().startsWith("$('#_li_TFE_Submit').eq(0).children('a').eq(0).click();"));
        // Posts what the page would send after that click. The answer reaches the bridge's
        // onAjaxResponse, which starts WorkFlowSubmitActivity.
        mPage.ajax("1", "_Swf_SimpleOpinion_", "同意", "_Swf_Opinion_", "费用属实");

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WorkFlowSubmitActivity.class.getName(), intent.getComponent().getClassName());
        WorkFlowSubmitActivity submit = Robolectric.buildActivity(WorkFlowSubmitActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // On opening, the submit screen clicks the first transfer radio on the page.
        assertTrue(mPage.lastScript().contains("$('#wfTranSelect').children('input[type=radio]').eq(0).click();"));
        WorkFlowSubmitFragment first = fragment(submit, WorkFlowSubmitFragment.class);
        ListView users = (ListView) first.getView().findViewById(R.id.submit_list);
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.main_user)).getText().toString());
        assertEquals("王五", ((TextView) row.findViewById(R.id.proxy_user)).getText().toString());
        // The preset handler row shows both the main user and a proxy, and it starts with its
        // check activated.
        assertEquals(View.VISIBLE, row.findViewById(R.id.choose_proxy).getVisibility());
        assertTrue(row.findViewById(R.id.checkbox).isActivated());

        click(first.getView().findViewById(R.id.submit));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming ticks, on the page, the handler checkbox whose value ends with the picked id.
        assertTrue(mPage.lastScript().contains("$('input[name^=se_Select][value$=|zhaoliu]').attr('checked',true);"));
        assertTrue(mPage.ajax("1", "wfTranSelect", "0", "se_Select", "赵六|zhaoliu", "_Swf_SimpleOpinion_", "同意",
                "_Swf_Opinion_", "费用属实").contains("已提交至财务审核"));
        assertTrue(mActivity.isFinishing());
        assertEquals(WorkFlowActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        // The submitted workflow leaves list 0 (pending) and shows up in list 2 (handled). Its
        // newest history opinion is the simple opinion and the typed opinion joined by a space.
        assertFalse(titles(0, A).contains("差旅费报销-上海展会"));
        assertTrue(titles(2, A).contains("差旅费报销-上海展会"));
        assertEquals("同意 费用属实", lastHistory("C1001").opinion);
    }

    /** The staff picker of a step without preset handlers, answered with these users. */
    private static void pickHandlers(WorkFlowSubmitActivity submit, WorkFlowSubmitFragment step, String... ids) {
        // Opens the staff picker, then answers the request as if the picker had returned these
        // receivers.
        click(step.getView().findViewById(R.id.staff_select));
        ArrayList<Receiver> receivers = new ArrayList<>();
        for (String id : ids) {
            Receiver receiver = new Receiver();
            // Only the mail is set, made from the id plus "@NIC", e.g. "lisi" becomes "lisi@NIC".
            receiver.txDominoMail = id + "@NIC";
            receivers.add(receiver);
        }
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("receivers", receivers));
        final ListView users = (ListView) step.getView().findViewById(R.id.submit_list);
        // The step's list rebuilds by request, so the test waits until it shows one row per id.
        waitUntil(() -> rows(users) == ids.length);
    }

    @Test
    public void handlersPickedAgainStartUncheckedAndKeepTheirOwnProxyChoice() throws Exception {
        openC1001();
        approve("同意");
        mPage.ajax("1", "_Swf_SimpleOpinion_", "同意", "_Swf_Opinion_", "同意");
        WorkFlowSubmitActivity submit = Robolectric.buildActivity(WorkFlowSubmitActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WorkFlowSubmitFragment step = null;
        for (Fragment f : submit.getSupportFragmentManager().getFragments()) {
            // Finds the step fragment whose "index_type" argument is 1; the last match wins. With
            // no match step stays null, and the next line throws.
            if (f instanceof WorkFlowSubmitFragment && f.getArguments().getInt("index_type") == 1) {
                step = (WorkFlowSubmitFragment) f;
            }
        }
        View submitButton = step.getView().findViewById(R.id.submit);
        ListView users = (ListView) step.getView().findViewById(R.id.submit_list);
        pickHandlers(submit, step, "zhaoliu", "lisi");
        // Checking a row shows the submit button. Picking the same handlers again brings their
        // rows back unchecked, so the button hides.
        click(users.getAdapter().getView(1, null, users));
        assertEquals(View.VISIBLE, submitButton.getVisibility());
        pickHandlers(submit, step, "zhaoliu", "lisi");
        assertEquals(View.GONE, submitButton.getVisibility());

        // 赵六's proxy ticked, then a row that showed 李四 (who has none) shows 赵六 again.
        View zhaoliu = users.getAdapter().getView(0, null, users);
        ((android.widget.CheckBox) zhaoliu.findViewById(R.id.choose_proxy)).setChecked(true);
        // Builds row 0 into the view made for row 1, just as a recycled view would be. This checks
        // that the proxy tick belongs to the handler and not to the view.
        users.getAdapter().getView(0, users.getAdapter().getView(1, null, users), users);
        click(users.getAdapter().getView(1, null, users));
        click(submitButton);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The first handler's proxy is ticked on the page, and the second handler's proxy is set
        // to unchecked.
        assertTrue(mPage.lastScript(), mPage.lastScript().contains("$('input[name=po_Select][value$=|zhaoliu]').attr('checked', true);"));
        assertTrue(mPage.lastScript(), mPage.lastScript().contains("$('input[name=po_Select][value$=|lisi]').attr('checked', false);"));
    }

    @Test
    public void aTipTheFormSendsFromItsOwnThreadIsShown() throws Exception {
        openC1001();
        final Object bridge = shadowOf((WebView) mActivity.findViewById(R.id.webview)).getJavascriptInterface("bridge");
        // Calls showTipBox from a thread other than main, as the page's script does. After join,
        // the looper is idled so that whatever the bridge posted to the main thread runs. The
        // dialog must show the message without its bold tags.
        Thread page = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "showTipBox",
                ReflectionHelpers.ClassParameter.from(String.class, "<b>请填写意见</b>")));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写意见", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aRefusedActionShowsTheServersMessageAndStays() throws Exception {
        openC1001();
        // Replaces the first entry of the first seeded workflow's pending array, so the server
        // refuses the next action.
        mServer.seed("workflow").getAsJsonObject().getAsJsonArray("workflows").get(0).getAsJsonObject()
                .getAsJsonArray("pending").set(0, new com.google.gson.JsonPrimitive("lisi"));
        approve("同意");
        // Sends no fields at all. The refusal comes back as a non-200 answer, and FormPage passes
        // its text without tags to showTipBox.
        mPage.ajax("1");
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // After the refusal the detail screen stays open, with a toast and the server's message in
        // a tip dialog.
        assertFalse(mActivity.isFinishing());
        android.app.AlertDialog tip = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该流程已由他人处理或已变更，不能办理", shadowOf(tip).getMessage().toString());
    }

    @Test
    public void sendsBackToAnEarlierStep() throws Exception {
        openC1001();
        click(mActivity.mNarbarMenuContainer.getChildAt(0));
        click(mActivity.findViewById(R.id.retrace));
        RetraceDialogFragment dialog = fragment(mActivity, RetraceDialogFragment.class);
        assertEquals("部门经理审批", ((TextView) dialog.getDialog().findViewById(R.id.current)).getText().toString());
        // The dialog's radio with id 0 is the earliest step, as its label checks.
        RadioButton first = (RadioButton) dialog.getDialog().findViewById(0);
        assertEquals("申请", first.getText().toString());
        click(first);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mPage.lastScript().contains("TFE.Retrace();$('td#tdRetraceSelect').find('input[idex=0]').click();"));
        // Action "5" sends back to the step at index 0 with an empty note, matching the radio with
        // idex 0 that the script clicked.
        assertTrue(mPage.ajax("5", "Swf_RetraceTo", "0", "Swf_tmp_NotionRetrace", "").contains("已退回至申请"));
        assertTrue(mActivity.isFinishing());
        assertFalse(titles(0, A).contains("差旅费报销-上海展会"));
        assertEquals("退回", lastHistory("C1001").action);
    }

    @Test
    public void sendsDirectlyBackToTheStepThatSentItBack() throws Exception {
        open(B, "gs_fybx.nsf", "C1004", "C1004A4");
        click(mActivity.mNarbarMenuContainer.getChildAt(0));
        click(mActivity.findViewById(R.id.direct));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The script must match exactly, the space between the two statements included.
        assertEquals("TFE.Direct(); ;$('#S_bttipboxOK').click();", mPage.lastScript());
        assertTrue(mPage.ajax("9").contains("已直送至财务审核"));
        assertTrue(mActivity.isFinishing());
        // After the direct send, node B has no pending workflows left.
        assertTrue(titles(0, B).isEmpty());
    }

    @Test
    public void forwardsForEditingToPickedPeople() throws Exception {
        openC1001();
        final WorkFlowTransmitFragment transmit = fragment(mActivity, WorkFlowTransmitFragment.class);
        transmit.onSearch("赵六");
        final ListView found = (ListView) transmit.getView().findViewById(R.id.search_list);
        // The search list carries a footer, so hits are counted on the wrapped adapter; the test
        // waits for exactly one.
        waitUntil(() -> ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getCount() == 1);
        click(found.getAdapter().getView(0, null, found));
        // Selecting page 3 switches the nav bar, so that icon 0 opens the transmit dialog checked
        // next.
        mActivity.onPageSelected(3);
        click(mActivity.mNarbarMenuContainer.getChildAt(0));
        TransmitDialogFragment dialog = fragment(mActivity, TransmitDialogFragment.class);
        assertEquals("赵六", ((TextView) dialog.getDialog().findViewById(R.id.receiver)).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The script fills the forward name field with the display name, and the forward id field
        // with the id.
        assertTrue(mPage.lastScript().startsWith("TFE.ForwardEdit();$('#_S_txlForwardName_').val('赵六');\n$('#_S_txlForward_').val('zhaoliu');"));
        assertTrue(mPage.ajax("forward", "_S_txlForward_", "zhaoliu", "_S_rtForwardBody_", "").contains("已转发给赵六"));
        // Once the forward goes through, the dialog is removed, and the newest history entry shows
        // the forward action.
        assertFalse(dialog.isAdded());
        assertEquals("转发办理", lastHistory("C1001").action);
    }

    /** Runs an operation of the More tab: its confirmation, then the page's action. */
    private void more(String name, String action, String answer) throws Exception {
        ListView list = listOf(fragment(mActivity, WorkFlowMoreFragment.class));
        // The position is found by label, not fixed, because the More list changes with the
        // workflow's state. A label that is not there gives -1, and the view lookup fails.
        int position = texts(list, R.id.text).indexOf(name);
        click(list.getAdapter().getView(position, null, list));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mPage.ajax(action).contains(answer));
        // Every More operation finishes the detail screen.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void suspendsResumesAndStops() throws Exception {
        open(A, "gs_ygzzlc.nsf", "C1002", "C1002A2");
        more("挂起流程", "97", "流程已挂起");
        // Each operation closes the screen, so the workflow is reopened before the next one.
        open(A, "gs_ygzzlc.nsf", "C1002", "C1002A2");
        // While suspended, the More list holds only the resume entry and the describe entry.
        assertEquals(Arrays.asList("解除挂起", "流程说明"), texts(listOf(fragment(mActivity, WorkFlowMoreFragment.class)), R.id.text));
        more("解除挂起", "99", "已解除挂起");
        open(A, "gs_ygzzlc.nsf", "C1002", "C1002A2");
        more("终止流程", "98", "流程已终止");
        assertFalse(titles(0, A).contains("请假申请-李四年假"));
    }

    @Test
    public void describesTheProcess() throws Exception {
        openC1001();
        ListView list = listOf(fragment(mActivity, WorkFlowMoreFragment.class));
        // Position 2 is the describe entry, in the list the first test checks.
        click(list.getAdapter().getView(2, null, list));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        final WorkFlowDescribeActivity describe = Robolectric.buildActivity(WorkFlowDescribeActivity.class, intent).setup().get();
        // The describe screen loads by request and shows its scroll view once it is filled, so the
        // test waits for that.
        waitUntil(() -> describe.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("费用报销流程", ((TextView) describe.findViewById(R.id.workflow_title)).getText().toString());
        ListView steps = (ListView) describe.findViewById(R.id.list_view);
        assertEquals(5, steps.getAdapter().getCount());
        // The second step's next-steps field lists the next step names joined by a comma.
        assertEquals("财务审核,总经理审批",
                ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.nexta)).getText().toString());
    }

    @Test
    public void attachmentsListDownloadDeleteAndAddFromTheDrive() throws Exception {
        openC1001();
        final ListView files = listOf(fragment(mActivity, WorkFlowFileFragment.class));
        waitUntil(() -> texts(files, R.id.name).size() == 2);
        click(files.getAdapter().getView(0, null, files));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String url = StandIn.lastDownload();
        // The download URL keeps the file name percent-encoded, inside the attachment's $FILE
        // path.
        assertEquals("http://oadev01.example/ecp/" + A + "/gs_fybx.nsf/0/F1001A/$FILE/%E5%8F%91%E7%A5%A8.pdf", url);
        assertEquals("发票 2024-06-02 上海 1280.00", StandIn.get(url));

        click(files.getAdapter().getView(1, null, files).findViewById(R.id.delete));
        // Delete only asks the page to run deleteFile with the file's id; the WebView runs no
        // script.
        assertEquals("deleteFile('F1001B')", mPage.lastScript());
        // So the test posts to the delete agent itself and then asks for the file list again, as
        // the page would.
        StandIn.body(StandIn.open(mPage.base + "/ecp/" + A + "/gs_fybx.nsf/ag_DeleteFile?openagent&cid=C1001&unid=F1001B", ""));
        mPage.listFiles();
        waitUntil(() -> texts(files, R.id.name).equals(Arrays.asList("发票.pdf")));

        click(mActivity.findViewById(R.id.yunpan_add_container));
        YunPanUploadActivity drive = Robolectric.buildActivity(YunPanUploadActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        final ListView disk = (ListView) drive.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view);
        // Waits for more than four drive entries, so that the entry at position 2 exists before it
        // is picked.
        waitUntil(() -> disk.getAdapter().getCount() > 4);
        click(disk.getAdapter().getView(2, null, disk));
        click(drive.findViewById(R.id.bottom_selected));
        waitUntil(() -> texts(files, R.id.name).size() == 2);
        // After the upload the app tells the page through onYunPanUploadFinish. The list is then
        // asked for again, and it ends with the drive file.
        assertTrue(mPage.lastScript().startsWith("onYunPanUploadFinish("));
        mPage.listFiles();
        waitUntil(() -> texts(files, R.id.name).equals(Arrays.asList("发票.pdf", "公司通讯录.xlsx")));
    }

    @Test
    public void aWorkflowWithoutAttachmentsSaysSo() throws Exception {
        open(A, "gs_ygzzlc.nsf", "C1002", "C1002A2");
        final ListView files = listOf(fragment(mActivity, WorkFlowFileFragment.class));
        // With no attachments, the footer's child 1 shows the empty message and the wrapped
        // adapter holds no rows.
        waitUntil(() -> text(footer(files).getChildAt(1)).equals("暂无数据"));
        assertEquals(0, ((HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void downloadsAFileLinkedInTheForm() throws Exception {
        openC1001();
        // The page passes a relative, percent-encoded path. The dialog asks about the decoded file
        // name.
        mPage.call("onFileOpen", "ecp/" + A + "/gs_fybx.nsf/0/F1001B/$FILE/%E8%A1%8C%E7%A8%8B%E5%8D%95.txt");
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定下载 行程单.txt？", shadowOf(ask).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String url = StandIn.lastDownload();
        assertEquals("2024-06-01 至 2024-06-04 上海", StandIn.get(url));
    }

    @Test
    public void showsTheApprovalHistory() throws Exception {
        open(B, "gs_fybx.nsf", "C1004", "C1004A4");
        final ListView history = listOf(fragment(mActivity, WorkFlowHistoryFragment.class));
        waitUntil(() -> texts(history, R.id.title).size() == 3);
        // The third history title joins step, user and action with two spaces; its info line joins
        // time and note the same way.
        assertEquals("财务审核  赵六  退回", texts(history, R.id.title).get(2));
        assertEquals("2024-04-18 11:00:00  缺少发票原件", texts(history, R.id.info).get(2));
    }

    @Test
    public void picksPeopleForAFormField() throws Exception {
        openC1001();
        // FieldName "txHqName|txHq" names the page field for the name, then the field for the id.
        mPage.call("onSelectOrg", "{\"Select\":\"U\",\"Multiple\":\"1\",\"FieldName\":\"txHqName|txHq\",\"CallBackName\":\"false\"}");
        assertEquals(RecvSelectActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        Receiver lisi = new Receiver();
        lisi.txName = "李四";
        lisi.txDominoMail = "lisi@NIC";
        Bundle data = new Bundle();
        data.putParcelableArrayList("receivers", new ArrayList<>(Arrays.asList(lisi)));
        // Posting event 1001 with the receivers stands for the picker's answer. The app then sets
        // the name field, and the id field with the mail minus "@NIC".
        BusProvider.getInstance().post(new BusProvider.BusEvent(1001, data));
        assertEquals("$('input[name=txHqName]').val('李四');$('input[name=txHq]').val('lisi');", mPage.lastScript());
    }
}
