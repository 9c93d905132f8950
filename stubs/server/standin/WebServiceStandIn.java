/*
 * Stand-in for the institute's web service, http://<host>/EduApplet3/UserDetails.asmx, which can't
 * be had here. It answers every method the app calls as the .NET service does, SOAP 1.1 with the
 * JSON text in <XResult>, and the form POST to .../UploadAns2057 as <string>. The answers are
 * computed from its seed data (seed.json beside this file) and from what the app sent before:
 * registrations, devices, test starts and answers, feedback, complaints, replies, chat messages and
 * logouts are kept while it runs. Dates in the seed are offsets from its own clock, which tests may
 * move with clockOffsetMinutes. It listens on loopback only; the app reaches it through the JVM's
 * http.proxyHost and http.proxyPort.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStandIn implements HttpHandler {

    /** The seed data; the lists in it grow with what the app sends. */
    public final JSONObject data;
    /** Minutes that the stand-in's clock runs ahead of this machine's. */
    public volatile long clockOffsetMinutes;
    /** The name of every method called, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Kept from the app: registered device of each mid, test starts by "mid/exid", and lists. */
    public final Map<String, String> devices = new HashMap<String, String>();
    public final Map<String, Integer> starts = new HashMap<String, Integer>();
    public final JSONArray registrations = new JSONArray(), logouts = new JSONArray(), results = new JSONArray(), feedbackAnswers = new JSONArray();
    /** A JSON text that a test sets as the next answers of a method, in place of the computed one. */
    public final Map<String, String> replies = new HashMap<String, String>();

    final HttpServer server;

    /** Starts on the given loopback port, or on a free one for 0. */
    public WebServiceStandIn(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/seed.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/EduApplet3/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = read(exchange.getRequestBody());
        int code = 200;
        String type = "text/xml; charset=utf-8";
        String reply;
        try {
            if (path.endsWith("/UploadAns2057")) {
                calls.add("UploadAns2057");
                reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                        + escape(wrap("UploadAns2057", uploadAnswers(form(new String(body, "UTF-8")), host))) + "</string>";
            } else if (path.endsWith("/Page.aspx")) {
                type = "text/html; charset=utf-8";
                reply = page(form(exchange.getRequestURI().getRawQuery()));
            } else {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element method = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                        .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
                Map<String, String> p = new HashMap<String, String>();
                for (Element e = firstElement(method); e != null; e = nextElement(e)) {
                    p.put(e.getLocalName().toLowerCase(), e.getTextContent());
                }
                String name = method.getLocalName();
                calls.add(name);
                reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(replies.containsKey(name) ? replies.get(name) : answer(name, p, host))
                        + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            }
        } catch (Exception e) {
            code = 500;
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The JSON answer of one SOAP method, computed from the data and the parameters. */
    String answer(String method, Map<String, String> p, String host) throws Exception {
        String mid = p.get("mid");
        JSONObject user = find("users", "MID", mid);
        switch (method) {
            case "getPkgDetails2054":
                return wrap(method, pkg().getString("PKGNM").equals(p.get("pkgnm"))
                        ? ok(copy(pkg(), "CID", "ORGNM", "LBLCAP", "TXTACCPT", "USRFLD", "SERVERIP", "ISADDMENHOST", "ENQUIRY", "THEME", "LOGO", "CRSVAL"))
                        : refuse("This app is not registered with the institute.", "PKGNOTFOUND"));
            case "GETINFOMATTER_2054":
                return wrap(method, pkg().getString("PKGNM").equals(p.get("cid"))
                        ? ok(new JSONObject(data.getJSONObject("matter").toString()))
                        : refuse("This app is not registered with the institute.", "PKGNOTFOUND"));
            case "CheckLOGIN_2054": {
                user = find("users", "PIN", p.get("pin"));
                String errnum = check(user, p.get("cid"), p.get("pin"), p.get("psw"), p.get("devid"), true);
                JSONObject row = new JSONObject().put("ERRNUM", errnum);
                if (errnum.equals("NOERROR")) {
                    row = copy(user, "MID", "SNAME", "REFID", "MOB", "SCOURSENM", "LABMODE").put("ERRNUM", errnum);
                }
                return wrap(method, row);
            }
            case "CheckHome_2054": {
                String errnum = check(user, p.get("cid"), p.get("pin"), p.get("psw"), p.get("devid"), false);
                JSONObject row = new JSONObject().put("ERRNUM", errnum);
                if (errnum.equals("NOERROR")) {
                    row = copy(user, "SHOWSERVICE", "ACTSERVICE").put("ERRNUM", errnum).put("VERMSG", "").put("ASSIGNMENTURL", "")
                            .put("LRNSCOREURL", "http://" + host + "/EduApplet3/Page.aspx?page=scores&mid=" + mid)
                            .put("TOKEN", "T" + mid + "-" + calls.size());
                }
                return wrap(method, row);
            }
            case "UpdateOutDt":
                logouts.put(new JSONObject().put("MID", mid).put("OUTDT", at(0, "yyyy-MM-dd HH:mm")));
                return wrap(method, ok(new JSONObject()));
            case "MobSaveRegister6Para":
                return wrap(method, register(p));
            case "GETSUBJECTS_2054":
                return wrap(method, subjects(p.get("homesection")));
            case "GetServerCourse_2054":
                return wrap(method, contents(p, user, host));
            case "CheckServerContent2054":
                return wrap(method, checkContent(find(p.get("contentid")), mid, host));
            case "GetAllVideosChat": {
                JSONArray rows = new JSONArray();
                for (JSONObject chat : list("videochat")) {
                    if (chat.getString("VID").equals(p.get("vid"))) {
                        rows.put(ok(copy(chat, "SNM", "CHAT")).put("DT", chat.has("DT") ? chat.getString("DT") : at(chat.getLong("MINUTES"), "dd-MM-yyyy HH:mm")));
                    }
                }
                return wrap(method, rows.length() > 0 ? rows : new JSONArray().put(refuse("No messages yet.", "true")));
            }
            case "GetVideoChatRespSubmit":
                if (p.get("msg").trim().isEmpty()) {
                    return wrap(method, refuse("The message is empty.", "EMPTYMSG"));
                }
                data.getJSONArray("videochat").put(new JSONObject().put("VID", p.get("vid")).put("SNM", p.get("snm")).put("CHAT", p.get("msg"))
                        .put("DT", at(0, "dd-MM-yyyy HH:mm")));
                return wrap(method, ok(new JSONObject().put("RESULT", "Message sent.")));
            case "GetTestInst": {
                JSONObject test = find("tests", "EXID", p.get("exid"));
                if (test == null) {
                    return wrap(method, refuse("Test not found.", "TESTNOTFOUND"));
                }
                return wrap(method, ok(new JSONObject().put("INSTRUCTION", "<h3>" + test.getString("EXNM") + "</h3><ul><li>Questions: " + qcount(test)
                        + "</li><li>Duration: " + test.getString("EXDUR") + " minutes</li><li>Subjects: " + subjectNames(test.getString("SUBIDS"))
                        + "</li><li>Each question has one right option. A wrong or blank answer scores nothing.</li></ul>")));
            }
            case "CheckTestData":
                return wrap(method, ok(new JSONObject().put("TESTCNT", "" + startsOf(mid, p.get("exid")))));
            case "CheckUpdateTestStatus": {
                JSONObject test = find("tests", "EXID", p.get("exid"));
                if (test == null || submitted(mid, p.get("exid")) != null) {
                    return wrap(method, refuse(test == null ? "Test not found." : "This test is already submitted.", "TESTSTATUS"));
                }
                starts.put(mid + "/" + p.get("exid"), startsOf(mid, p.get("exid")) + 1);
                return wrap(method, ok(new JSONObject()));
            }
            case "GetOLTQNO20510": {
                JSONObject test = find("tests", "EXID", p.get("exid"));
                int qno = Integer.parseInt(p.get("qno"));
                if (test == null || qno < 1 || qno > test.getJSONArray("QUESTIONS").length()) {
                    return wrap("ONLINE TEST QUESTIONS", refuse("The questions of this test are not ready yet.", "QNOTREADY"));
                }
                JSONObject q = test.getJSONArray("QUESTIONS").getJSONObject(qno - 1);
                JSONObject row = ok(new JSONObject()).put("QNO", "" + qno).put("QFULSUB", q.getString("SUB")).put("QSET", "1").put("BLKTYP", "MCQ")
                        .put("ANSKEY", "").put("MATROW", "").put("MATCOL", "").put("QUESTION", q.getString("Q"));
                for (int i = 0; i < q.getJSONArray("OPS").length(); i++) {
                    row.put("OP" + (i + 1), q.getJSONArray("OPS").getString(i));
                }
                return wrap("ONLINE TEST QUESTIONS", row);
            }
            case "NewGetResult": {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject r = results.getJSONObject(i);
                    if (r.getString("MID").equals(mid)) {
                        rows.put(ok(copy(r, "EXID", "EXNM", "SCORE", "TOTAL", "RESDT"))
                                .put("URL", "http://" + host + "/EduApplet3/Page.aspx?page=result&exid=" + r.getString("EXID") + "&mid=" + mid));
                    }
                }
                return wrap(method, rows.length() > 0 ? rows : new JSONArray().put(refuse("No results yet.", "true")));
            }
            case "GetFdBckList2054": {
                JSONArray rows = new JSONArray();
                for (JSONObject form : list("feedback")) {
                    rows.put(ok(copy(form, "FDID", "FDNM")).put("STS", answered(mid, form.getString("FDID")) ? "DONE" : "PENDING"));
                }
                return wrap(method, rows);
            }
            case "GetFdBckQuestion2054": {
                JSONObject form = find("feedback", "FDID", p.get("fdid"));
                if (form == null) {
                    return wrap(method, refuse("Feedback form not found.", "FDNOTFOUND"));
                }
                JSONArray rows = new JSONArray();
                for (int i = 0; i < form.getJSONArray("QUESTIONS").length(); i++) {
                    rows.put(ok(new JSONObject(form.getJSONArray("QUESTIONS").getJSONObject(i).toString())).put("QNO", "" + (i + 1)));
                }
                return wrap(method, rows);
            }
            case "GetCandComplnt": {
                JSONArray rows = new JSONArray();
                for (JSONObject c : list("complaints")) {
                    if (c.getString("MID").equals(mid)) {
                        rows.put(ok(copy(c, "ISSUEID", "SUB", "ISSUE", "STS", "RESPONSE")).put("DT", at(c.getLong("MINUTES"), "dd-MM-yyyy HH:mm")));
                    }
                }
                return wrap(method, rows.length() > 0 ? rows : new JSONArray().put(refuse("No complaints yet.", "true")));
            }
            case "GetCandComplntSubmit": {
                if (p.get("sub").trim().isEmpty() || p.get("issue").trim().isEmpty()) {
                    return wrap("COMPLAINTS", refuse("Subject and issue are needed.", "EMPTYCOMPLAINT"));
                }
                String issueId = "" + (701 + data.getJSONArray("complaints").length());
                data.getJSONArray("complaints").put(new JSONObject().put("ISSUEID", issueId).put("MID", mid).put("SUB", p.get("sub"))
                        .put("ISSUE", p.get("issue")).put("STS", "OPEN").put("RESPONSE", "").put("MINUTES", 0));
                return wrap("COMPLAINTS", ok(new JSONObject().put("RESULT", "Your complaint is registered. Issue ID " + issueId + ".")));
            }
            case "PopNotify2054": {
                JSONArray rows = new JSONArray();
                for (JSONObject n : list("notifications")) {
                    if ((n.getString("MID").isEmpty() || n.getString("MID").equals(mid)) && Integer.parseInt(n.getString("NOTID")) > Integer.parseInt(p.get("notid"))) {
                        rows.put(ok(copy(n, "NOTID", "REMARK", "ISSUEID")).put("FOLDT", at(n.getLong("MINUTES"), "yyyy-MM-dd HH:mm")));
                    }
                }
                return wrap(method, rows.length() > 0 ? rows : new JSONArray().put(refuse("No new notifications.", "true")));
            }
            case "IssueResolutionSubmit": {
                JSONObject c = find("complaints", "ISSUEID", p.get("issueid"));
                if (c == null || !c.getString("MID").equals(mid) || p.get("response").trim().isEmpty()) {
                    return wrap("RESOLUTION", refuse(c == null ? "Complaint not found." : "The reply is empty.", "RESOLUTION"));
                }
                c.put("REPLY", p.get("response")).put("STS", "REPLIED");
                return wrap("RESOLUTION", ok(new JSONObject().put("RESULT", "Your reply to issue " + p.get("issueid") + " is recorded.")));
            }
            case "GetAccount2054": {
                List<JSONObject> lines = new ArrayList<JSONObject>();
                for (JSONObject line : list("account")) {
                    if (line.getString("MID").equals(mid)) {
                        lines.add(line);
                    }
                }
                Collections.sort(lines, (a, b) -> Long.compare(a.optLong("DAYS"), b.optLong("DAYS")));
                JSONArray rows = new JSONArray();
                long balance = 0;
                for (JSONObject line : lines) {
                    balance += (line.getString("DRCR").equals("DR") ? 1 : -1) * line.getLong("AMOUNT");
                    rows.put(ok(copy(line, "PARTICULARS", "DRCR")).put("TRDT", at(line.getLong("DAYS") * 1440, "dd-MM-yyyy"))
                            .put("AMOUNT", "" + line.getLong("AMOUNT")).put("BALANCE", "" + balance));
                }
                return wrap(method, rows.length() > 0 ? rows : new JSONArray().put(refuse("No account lines yet.", "true")));
            }
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
    }

    /** USERPASSFAILED, DEVICEMISMATCHED or NOERROR; a first login registers the device. */
    String check(JSONObject user, String cid, String pin, String psw, String devId, boolean login) throws JSONException {
        if (user == null || !pkg().getString("CID").equals(cid) || !user.getString("PIN").equals(pin) || !user.getString("PSW").equals(psw)) {
            return "USERPASSFAILED";
        }
        String registered = devices.get(user.getString("MID"));
        if (registered == null && login) {
            devices.put(user.getString("MID"), devId);
        } else if (registered == null || !registered.equals(devId)) {
            return "DEVICEMISMATCHED";
        }
        return "NOERROR";
    }

    JSONObject register(Map<String, String> p) throws JSONException {
        boolean course = false;
        for (int i = 1; i < pkg().getJSONArray("CRSVAL").length(); i++) {
            course |= pkg().getJSONArray("CRSVAL").getJSONObject(i).getString("ID").equals(p.get("s3c1n"));
        }
        if (!p.get("mob").matches("[0-9]{10}") || !course || !pkg().getString("CID").equals(p.get("cid"))) {
            return refuse("Enter a valid mobile number and course.", "REGINVALID");
        }
        String regNo = "R" + (1001 + registrations.length());
        registrations.put(new JSONObject().put("REGNO", regNo).put("NAME", p.get("name")).put("INSTITUTE", p.get("s1nm"))
                .put("CITY", p.get("s2nm")).put("COURSE", p.get("s3c1n")).put("MOB", p.get("mob")));
        return ok(new JSONObject().put("RESULT", "Registration " + regNo + " received. Your Username and Password will be sent to " + p.get("mob") + "."));
    }

    /** The subjects that have items of the home section. */
    JSONArray subjects(String section) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject subject : list("subjects")) {
            for (JSONObject item : items()) {
                if (inSection(item, section) && subjectIds(item).contains(subject.getString("SUBID"))) {
                    rows.put(ok(copy(subject, "SUBID", "SUBNM")));
                    break;
                }
            }
        }
        return rows.length() > 0 ? rows : new JSONArray().put(refuse("No subjects found.", "true"));
    }

    /** Every row of the app's table (testlist for TEST, else courselist) with an EXID above MAXEXID. */
    JSONArray contents(Map<String, String> p, JSONObject user, String host) throws JSONException {
        String errnum = check(user, p.get("cid"), p.get("pin"), p.get("psw"), p.get("devid"), false);
        JSONArray rows = new JSONArray();
        long maxExid = Long.parseLong(p.get("maxexid").isEmpty() ? "0" : p.get("maxexid"));
        for (JSONObject item : items()) {
            boolean test = item.has("SUBIDS");
            if (errnum.equals("NOERROR") && test == p.get("homesection").equals("TEST") && Long.parseLong(item.getString("EXID")) > maxExid) {
                JSONObject row = ok(copy(item, "EXID", "EXNM", "PGTYPE"))
                        .put("EXSTDT", at(item.getLong("FROM") * 60, "yyyy-MM-dd HH:mm")).put("EXENDT", at(item.getLong("TO") * 60, "yyyy-MM-dd HH:mm"))
                        .put("SDT", at(item.getLong("FROM") * 60, "dd/MM/yyyy")).put("EDT", at(item.getLong("TO") * 60, "dd/MM/yyyy"))
                        .put("CATEGORY", item.optString("CATEGORY", "Tests")).put("SECTIONS", subjectNames(String.join(",", subjectIds(item))))
                        .put("SECTIONID", String.join(",", subjectIds(item))).put("ORD", "" + rows.length()).put("QTIME", "").put("EDETAILS", "")
                        .put("URL", test ? "" : url(item, host)).put("QCNT", test ? qcount(item) : "0").put("STS", status(item, p.get("mid")))
                        .put("EXSETTINGS", item.optString("EXSETTINGS")).put("FLNM", "").put("SETNO", "1").put("FINBEFORETIME", "")
                        .put("UPLDBEFORETIME", "").put("EXDUR", item.optString("EXDUR", "0"));
                rows.put(row);
            }
        }
        if (rows.length() == 0) {
            rows.put(refuse(errnum.equals("NOERROR") ? "No new data." : "Login again.", "true"));
        }
        for (int i = 0; i < rows.length(); i++) {
            rows.getJSONObject(i).put("ERRNUM", errnum).put("SERVERDATE", at(0, "dd-MM-yyyy HH:mm"));
        }
        return rows;
    }

    JSONObject checkContent(JSONObject item, String mid, String host) throws JSONException {
        if (item == null) {
            return refuse("Content not found.", "NOTFOUND");
        }
        String status = status(item, mid);
        boolean test = item.has("SUBIDS");
        if (status.equals("SUBMITTED")) {
            return refuse("You have already submitted this test.", "SUBMITTED");
        } else if (status.equals("COMING")) {
            return refuse("Available from " + at(item.getLong("FROM") * 60, "dd-MM-yyyy HH:mm") + ".", "COMING");
        } else if (test && status.equals("DONE")) {
            return refuse("This test is over.", "OVER");
        }
        return ok(copy(item, "EXID", "EXNM", "PGTYPE")).put("URL", test ? "" : url(item, host));
    }

    /** SUBMITTED or LOCKED for a test of the user, else COMING, PENDING or DONE by the clock. */
    String status(JSONObject item, String mid) throws JSONException {
        if (item.has("SUBIDS") && submitted(mid, item.getString("EXID")) != null) {
            return "SUBMITTED";
        } else if (item.has("SUBIDS") && startsOf(mid, item.getString("EXID")) > 0) {
            return "LOCKED";
        }
        // FROM and TO are hours from the stand-in's clock, so their signs tell where it stands.
        return item.getLong("FROM") > 0 ? "COMING" : item.getLong("TO") < 0 ? "DONE" : "PENDING";
    }

    /** Scores an OLT against the keys, or keeps the answers of a feedback form. */
    JSONObject uploadAnswers(Map<String, List<String>> f, String host) throws JSONException {
        String mid = first(f, "mid");
        String id = first(f, "exId");
        if (first(f, "SaveType").equalsIgnoreCase("FEEDBACK")) {
            JSONObject form = find("feedback", "FDID", id);
            if (form == null || answered(mid, id)) {
                return refuse(form == null ? "Feedback form not found." : "You have already given this feedback.", "FEEDBACK").put("RESULT", "Feedback not saved.");
            }
            JSONArray answers = new JSONArray();
            for (int i = 0; i < f.get("fdqid").size(); i++) {
                answers.put(new JSONObject().put("FDQID", f.get("fdqid").get(i)).put("ANSWER", f.get("fdOpID").get(i)));
            }
            feedbackAnswers.put(new JSONObject().put("MID", mid).put("FDID", id).put("ANSWERS", answers));
            return ok(new JSONObject().put("RESULT", "Thank you for your feedback."));
        }
        JSONObject test = find("tests", "EXID", id);
        if (test == null || startsOf(mid, id) == 0 || submitted(mid, id) != null) {
            return refuse(test == null ? "Test not found." : startsOf(mid, id) == 0 ? "This test was not started." : "This test is already submitted.", "UPLOAD");
        }
        JSONArray questions = test.getJSONArray("QUESTIONS");
        List<String> qnos = f.containsKey("QNo") ? f.get("QNo") : new ArrayList<String>();
        List<String> answers = f.containsKey("OpTxt") ? f.get("OpTxt") : new ArrayList<String>();
        int score = 0;
        for (int i = 0; i < qnos.size() && i < answers.size(); i++) {
            int q = Integer.parseInt(qnos.get(i)) - 1;
            if (q >= 0 && q < questions.length() && questions.getJSONObject(q).getString("KEY").equalsIgnoreCase(answers.get(i))) {
                score++;
            }
        }
        results.put(new JSONObject().put("MID", mid).put("EXID", id).put("EXNM", test.getString("EXNM")).put("SCORE", "" + score)
                .put("TOTAL", "" + questions.length()).put("RESDT", at(0, "dd-MM-yyyy HH:mm")));
        return ok(new JSONObject().put("RESULT", "Your test is submitted. Score " + score + " / " + questions.length() + "."));
    }

    /** A plain page for a content, a result or the scores. */
    String page(Map<String, List<String>> q) throws JSONException {
        String mid = first(q, "mid");
        StringBuilder html = new StringBuilder("<html><body>");
        if ("result".equals(first(q, "page"))) {
            JSONObject r = submitted(mid, first(q, "exid"));
            html.append(r == null ? "No result." : "<h2>" + r.getString("EXNM") + "</h2><p>Score " + r.getString("SCORE") + " / " + r.getString("TOTAL") + "</p>");
        } else if ("scores".equals(first(q, "page"))) {
            html.append("<h2>Scores</h2>");
            for (int i = 0; i < results.length(); i++) {
                if (results.getJSONObject(i).getString("MID").equals(mid)) {
                    html.append("<p>").append(results.getJSONObject(i).getString("EXNM")).append(": ").append(results.getJSONObject(i).getString("SCORE")).append("</p>");
                }
            }
        } else {
            JSONObject item = find(first(q, "exid"));
            html.append(item == null ? "Not found." : "<h2>" + item.getString("EXNM") + "</h2><p>" + item.optString("CATEGORY") + "</p>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- data helpers

    JSONObject pkg() throws JSONException {
        return data.getJSONObject("package");
    }

    List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < data.getJSONArray(name).length(); i++) {
            list.add(data.getJSONArray(name).getJSONObject(i));
        }
        return list;
    }

    JSONObject find(String list, String key, String value) throws JSONException {
        for (JSONObject o : list(list)) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Contents and tests together. */
    List<JSONObject> items() throws JSONException {
        List<JSONObject> items = list("contents");
        items.addAll(list("tests"));
        return items;
    }

    JSONObject find(String exid) throws JSONException {
        JSONObject item = find("contents", "EXID", exid);
        return item != null ? item : find("tests", "EXID", exid);
    }

    static List<String> subjectIds(JSONObject item) throws JSONException {
        return Arrays.asList(item.has("SUBIDS") ? item.getString("SUBIDS").split(",") : new String[]{item.getString("SUBID")});
    }

    String subjectNames(String ids) throws JSONException {
        List<String> names = new ArrayList<String>();
        for (String id : ids.split(",")) {
            names.add(find("subjects", "SUBID", id).getString("SUBNM"));
        }
        return String.join(",", names);
    }

    static boolean inSection(JSONObject item, String section) throws JSONException {
        String type = item.getString("PGTYPE");
        switch (section) {
            case "TEST": return type.startsWith("TEST");
            case "VIDEO": return type.equals("RVID") || type.equals("LVID");
            case "COURSE": return !type.startsWith("TEST");
            default: return type.equals(section);
        }
    }

    static String qcount(JSONObject test) throws JSONException {
        return test.optString("QCNT", "" + test.getJSONArray("QUESTIONS").length());
    }

    static String url(JSONObject item, String host) throws JSONException {
        return item.optString("URL", "http://" + host + "/EduApplet3/Page.aspx?exid=" + item.getString("EXID"));
    }

    int startsOf(String mid, String exid) {
        Integer n = starts.get(mid + "/" + exid);
        return n == null ? 0 : n;
    }

    JSONObject submitted(String mid, String exid) throws JSONException {
        for (int i = 0; i < results.length(); i++) {
            if (results.getJSONObject(i).getString("MID").equals(mid) && results.getJSONObject(i).getString("EXID").equals(exid)) {
                return results.getJSONObject(i);
            }
        }
        return null;
    }

    boolean answered(String mid, String fdid) throws JSONException {
        for (int i = 0; i < feedbackAnswers.length(); i++) {
            if (feedbackAnswers.getJSONObject(i).getString("MID").equals(mid) && feedbackAnswers.getJSONObject(i).getString("FDID").equals(fdid)) {
                return true;
            }
        }
        return false;
    }

    // ---- format helpers

    /** The stand-in's clock moved by minutesFromNow, in the pattern. */
    String at(long minutesFromNow, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + (clockOffsetMinutes + minutesFromNow) * 60000));
    }

    static JSONObject ok(JSONObject row) throws JSONException {
        return row.put("MSG", "true").put("LOGERR", "true");
    }

    static JSONObject refuse(String msg, String logerr) throws JSONException {
        return new JSONObject().put("MSG", msg).put("LOGERR", logerr);
    }

    static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    static String wrap(String key, Object rows) throws JSONException {
        return new JSONObject().put(key, rows instanceof JSONArray ? rows : new JSONArray().put(rows)).toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Form or query fields; a repeated name keeps every value in order. */
    static Map<String, List<String>> form(String text) throws IOException {
        Map<String, List<String>> fields = new HashMap<String, List<String>>();
        for (String pair : (text == null ? "" : text).split("&")) {
            if (pair.contains("=")) {
                String key = URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8");
                if (!fields.containsKey(key)) {
                    fields.put(key, new ArrayList<String>());
                }
                fields.get(key).add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static String first(Map<String, List<String>> fields, String key) {
        return fields.containsKey(key) ? fields.get(key).get(0) : "";
    }

    static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
