/*
 * Feeds hand-built NetworkResponse and VolleyError objects straight into the parse methods of
 * XRequest, ApiRequest and GeneralRequest, with no network or queue involved. answer() builds a
 * UTF-8 body with one Content-Type header. parse() runs it through an XRequest whose target class
 * picks the format: Domino view XML, JSONP or an HTML search table.
 */
package cc.cloudist.yuchaioa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.model.MailList;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.SearchMailList;
import cc.cloudist.yuchaioa.model.WorkFlowDescribe;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request classes turn server answers into models, raw text or AuthError. */
@RunWith(RobolectricTestRunner.class)
public class RequestParsingTest {
    private static final String URL = "http://mail01.company.example/mail/zhangsan.nsf/($Inbox)?readviewentries";

    /**
     * The body is encoded as UTF-8 whatever the header says, so charset handling is tested by
     * leaving the charset out of contentType.
     */
    private static NetworkResponse answer(int status, String body, String contentType) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0,
                Collections.singletonList(new Header("Content-Type", contentType)));
    }

    private static <T> T parse(Class<T> clazz, String body, String contentType) {
        // The listeners are null because parsing never calls them; only the Response's result is
        // read.
        return new XRequest<>(Request.Method.GET, URL, clazz, null, null)
                .parseNetworkResponse(answer(200, body, contentType)).result;
    }

    @Test
    public void readViewEntriesBecomeMails() {
        // no charset given: the body is still read as UTF-8; the second entry is pretty-printed
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><viewentries toplevelentries=\"2\">"
                + "<viewentry position=\"1\" unid=\"A1\">"
                + "<entrydata columnnumber=\"0\" name=\"$107\"><text>unread</text></entrydata>"
                + "<entrydata columnnumber=\"1\" name=\"$73\"><text>周报</text></entrydata>"
                + "<entrydata columnnumber=\"2\" name=\"$105\"><text></text></entrydata>"
                + "<entrydata columnnumber=\"3\" name=\"$87\"><text>张三</text></entrydata>"
                + "<entrydata columnnumber=\"4\" name=\"$106\"><number>5</number></entrydata></viewentry>\n"
                + "<viewentry position=\"2\" unid=\"B2\">\n"
                + "<entrydata columnnumber=\"0\" name=\"$107\">\n<text>read</text>\n</entrydata>\n"
                + "<entrydata columnnumber=\"1\" name=\"$74\">\n<text>李四</text>\n</entrydata>\n"
                + "<entrydata columnnumber=\"2\" name=\"$106\">\n<text></text>\n</entrydata>\n"
                + "</viewentry></viewentries>";
        MailList list = parse(MailList.class, xml, "text/xml");
        // count comes from the toplevelentries attribute, not from the number of viewentry
        // elements parsed.
        assertEquals(2, list.count);
        Mail first = list.mails.get(0);
        Mail second = list.mails.get(1);
        assertEquals("A1", first.uid);
        assertEquals("周报", first.title);
        assertTrue(first.unread);
        assertEquals("张三", first.from);
        // hasFile follows the $106 column: a number in the first entry sets it, and empty text in
        // the second leaves it false.
        assertTrue(first.hasFile);
        assertFalse(second.unread);
        // The sender can come from column $74 as well as $87, and whitespace between
        // pretty-printed tags must not leak into values.
        assertEquals("李四", second.from);
        assertFalse(second.hasFile);
    }

    @Test
    public void jsonpAndSearchPagesAreParsed() {
        // The json( ... ); wrapper is stripped before Gson reads the object; the parallel arrays
        // aname, auser and nexta become itemList entries index by index.
        WorkFlowDescribe describe = parse(WorkFlowDescribe.class, "json({\"wfname\":\"请假\",\"wftype\":\"员工自助流程\","
                + "\"sheetcreate\":\"2024-01-02\",\"sheetmod\":\"2024-01-03\",\"alist\":{\"aname\":[\"申请\",\"审批\"],"
                + "\"auser\":[\"张三\",\"李四\"],\"nexta\":[\"审批\",\"结束\"]}});", "text/javascript; charset=UTF-8");
        assertEquals("请假", describe.name);
        assertEquals(2, describe.itemList.size());
        assertEquals("李四", describe.itemList.get(1).auser);

        String row = "<tr valign=\"top\"><td>%s</td><td><font size=\"2\">%s</font></td><td><font size=\"2\">%s</font>"
                + "</td><td><font size=\"2\">2024/01/05 09:00:00</font></td><td>%s</td><td><a href=\"/mail/zhangsan.nsf/"
                + "($Inbox)/0/%s?OpenDocument\">open</a></td></tr>\n";
        // Search rows are HTML: an unread icon in the first cell sets unread, an attach icon in
        // the fifth sets hasFile, and the uid is the path segment before ?OpenDocument.
        String html = "<html><table>\n" + String.format(row, "<img src=\"/icons/unread.gif\">", "王五", "预算", "", "C3")
                + String.format(row, "", "赵六", "合同", "<img src=\"/icons/attach.gif\">", "D4") + "</table></html>";
        SearchMailList found = parse(SearchMailList.class, html, "text/html; charset=UTF-8");
        assertEquals(2, found.count);
        Mail c3 = found.mailList.get(0);
        Mail d4 = found.mailList.get(1);
        assertEquals("C3", c3.uid);
        assertEquals("王五", c3.from);
        assertTrue(c3.unread);
        assertFalse(c3.hasFile);
        assertEquals("合同", d4.title);
        assertFalse(d4.unread);
        assertTrue(d4.hasFile);
    }

    @Test
    public void apiRequestGivesRawTextForNullOrStringTypeAndGsonOtherwise() {
        String script = "TWI.Mail.reload();";
        NetworkResponse scriptAnswer = answer(200, script, "text/javascript; charset=UTF-8");
        // With a null type the body comes back as raw text; a String TypeToken gives the same text
        // rather than a JSON-parsed string.
        assertEquals(script, new ApiRequest<String>(Request.Method.POST, URL, null, null, null)
                .parseNetworkResponse(scriptAnswer).result);
        assertEquals(script, new ApiRequest<String>(Request.Method.POST, URL, new TypeToken<String>() {
        }.getType(), null, null).parseNetworkResponse(scriptAnswer).result);

        // Any other type goes through Gson, with field names such as Name matching the JSON keys.
        ArrayList<Receiver> receivers = new ApiRequest<ArrayList<Receiver>>(Request.Method.POST, URL,
                new TypeToken<ArrayList<Receiver>>() {
                }.getType(), null, null)
                .parseNetworkResponse(answer(200, "[{\"Name\":\"张三\",\"value\":\"zhangsan\"}]",
                        "application/json; charset=UTF-8")).result;
        assertEquals(1, receivers.size());
        assertEquals("张三", receivers.get(0).Name);
    }

    @Test
    public void expiredSessionBecomesAuthErrorInAllThreeRequests() {
        // 401 with a login form and 403 with no body are both expired sessions and must become
        // AuthError.
        AuthFailureError unauthorized = new AuthFailureError(answer(401, "<form action=\"/names.nsf?Login\">", "text/html"));
        AuthFailureError forbidden = new AuthFailureError(answer(403, "", "text/html"));
        assertTrue(new XRequest<>(Request.Method.GET, URL, MailList.class, null, null)
                .parseNetworkError(unauthorized) instanceof AuthError);
        assertTrue(new ApiRequest<String>(Request.Method.POST, URL, null, null, null)
                .parseNetworkError(unauthorized) instanceof AuthError);
        assertTrue(new GeneralRequest(Request.Method.GET, URL, null, null)
                .parseNetworkError(forbidden) instanceof AuthError);
        // A 500 is a plain failure and keeps its own error type.
        assertFalse(new GeneralRequest(Request.Method.GET, URL, null, null)
                .parseNetworkError(new ServerError(answer(500, "", "text/html"))) instanceof AuthError);
    }
}
