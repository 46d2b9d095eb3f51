/*
 * Stand-in for the app's API server, which can't be had. A small working replacement: the
 * question bank, plans, reasons and recommended apps come from the class-path data file
 * /server/bank.json; users, codes, answers, feedback, uploads and VIP records are kept in memory,
 * and every answer is computed from them. It listens on 127.0.0.1 and also serves requests sent
 * to it as an HTTP proxy (absolute URIs): it dispatches on the path only and ignores the host.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class QuizServer {

    private static final String BASE = "http://api.quizbank.example/";
    private static final int PAGE_SIZE = 10;
    private static final List<String> NEEDS_TOKEN = Arrays.asList("/my", "/username", "/avatar",
            "/en/count", "/en/rand", "/en/answer", "/en/answered", "/en/wrong", "/en/del",
            "/en/delall", "/en/rank", "/en/pay", "/en/budget", "/en/refund");

    // ---- the data file ----
    private static class Bank {
        String latestVersion;
        List<Category> categories;
        List<Plan> plans;
        List<String> vipNotes;
        List<String> causes;
        List<Map<String, String>> apps;
    }

    private static class Category {
        String remark;
        List<Question> questions;
    }

    private static class Question {
        int id;
        String type, title, choice_a, choice_b, choice_c, choice_d, answer, note, audio, taudio;
        boolean vip;
        transient String remark;
    }

    private static class Plan {
        String type, title, price;
    }

    // ---- the state ----
    private static class Answer {
        final String text;
        final int result;

        Answer(String text, int result) {
            this.text = text;
            this.result = result;
        }
    }

    private static class User {
        String id, number, phone, device, username, avatar = "";
        final Map<Integer, Answer> answers = new LinkedHashMap<>(); // in answering order
        final List<Integer> wrong = new ArrayList<>();              // in joining order
    }

    /** A non-JSON answer (pages, clips, files). */
    private static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final PrintStream out;
    private final Bank bank;
    private final TreeMap<Integer, Question> questions = new TreeMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by phone
    private final Map<String, String[]> vips = new HashMap<>();    // phone -> {pay_time, type, paid}
    private final List<String> feedback = new ArrayList<>();
    private final List<String> causes = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private int orders;
    private String latestVersion;

    private QuizServer(int port, PrintStream out) throws IOException {
        this.out = out;
        InputStream in = QuizServer.class.getResourceAsStream("/server/bank.json");
        if (in == null) {
            throw new IOException("class-path resource /server/bank.json not found");
        }
        try {
            bank = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Bank.class);
        } finally {
            in.close();
        }
        for (Category c : bank.categories) {
            for (Question q : c.questions) {
                q.remark = c.remark;
                questions.put(q.id, q);
            }
        }
        latestVersion = bank.latestVersion;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    // ---- public API for tests and the start runner ----

    public static QuizServer start(int port, PrintStream out) {
        try {
            QuizServer server = new QuizServer(port, out);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void reset() {
        codes.clear();
        users.clear();
        vips.clear();
        feedback.clear();
        causes.clear();
        uploads.clear();
        orders = 0;
        latestVersion = bank.latestVersion;
    }

    /** The only way a user gets VIP. type is a plan type (Y, H, B); payTime "yyyy-MM-dd HH:mm:ss". */
    public synchronized void grantVip(String phone, String type, String payTime) {
        Plan plan = plan(type);
        vips.put(phone, new String[]{payTime, type, plan == null ? "" : plan.price});
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<String> causesSubmitted() {
        return new ArrayList<>(causes);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, params);
            }
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                file = parseMultipart(body, contentType, params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            synchronized (this) {
                answer = dispatch(ex.getRequestURI().getPath(), params, file);
            }
            int status = 200;
            Raw raw;
            if (answer == null) {
                status = 404;
                answer = reply(404, "Not Found", null);
            }
            if (answer instanceof Raw) {
                raw = (Raw) answer;
            } else {
                raw = new Raw("application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(raw.body);
            os.close();
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Puts the text parts into params and returns the bytes of the part named "file". */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps bytes to chars one to one, so parts can be cut as text and turned back
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int at = headers.indexOf("name=\"");
            if (at < 0) {
                continue;
            }
            String name = headers.substring(at + 6, headers.indexOf('"', at + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if ("file".equals(name)) {
                file = bytes;
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    // ---- the endpoints ----

    private Object dispatch(String path, Map<String, String> p, byte[] file) {
        User u = userByToken(p.get("token"));
        switch (path) {
            case "/sms":
                return sms(p.get("telephone"));
            case "/signup":
                return signup(p);
            case "/site/update":
                return update(p.get("version"));
            case "/en/vip":
                return vipPlans();
            case "/recommand":
                return reply(200, "成功", bank.apps);
            case "/feedback":
                String content = p.get("content") == null ? "" : p.get("content").trim();
                if (content.isEmpty()) {
                    return reply(202, "反馈内容不能为空", null);
                }
                feedback.add(content);
                return reply(200, "感谢您的反馈", null);
            case "/cause":
                Map<String, String> reasons = new LinkedHashMap<>();
                for (int i = 0; i < bank.causes.size(); i++) {
                    reasons.put(String.valueOf(i + 1), bank.causes.get(i));
                }
                return reply(200, "成功", reasons);
            case "/cause_submit":
                String ids = p.get("cause_id");
                if (ids == null || ids.trim().isEmpty()) {
                    return reply(202, "请选择原因", null);
                }
                causes.add(ids);
                return reply(200, "提交成功", null);
            case "/category/en":
                return reply(200, "成功", categories(u));
            case "/category/noanswer":
                List<Integer> list = new ArrayList<>();
                for (Question q : questions.values()) {
                    if (q.remark.equals(p.get("remark")) && (u == null || !u.answers.containsKey(q.id))) {
                        list.add(q.id);
                    }
                }
                return reply(u == null ? 209 : 200, u == null ? "请重新登录" : "成功", page(list, p.get("page")));
            case "":
            case "/":
                return html("天天题库", "天天题库 — 英语题库。");
            case "/html/qa":
                return html("常见问题", "如何答题？在首页选择分类或点击随机答题即可开始。");
            case "/html/kefu":
                return html("联系客服", "如有问题请在下方提交反馈，客服会尽快回复。");
            case "/terms":
                return html("用户协议", "使用本应用即表示您同意本用户协议。");
            case "/site/privacy":
                return html("隐私政策", "我们仅收集提供服务所需的手机号和设备信息。");
            default:
                break;
        }
        if (path.startsWith("/audio/")) {
            InputStream in = QuizServer.class.getResourceAsStream("/server" + path);
            if (in == null) {
                return null;
            }
            try {
                try {
                    return new Raw("audio/wav", readAll(in));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (path.startsWith("/download/")) {
            byte[] apk = new byte[256];
            new Random(path.hashCode()).nextBytes(apk);
            apk[0] = 'P';
            apk[1] = 'K';
            apk[2] = 3;
            apk[3] = 4;
            return new Raw("application/vnd.android.package-archive", apk);
        }
        if (path.matches("/uploads/\\d+\\.jpg")) {
            int n = Integer.parseInt(path.substring(9, path.length() - 4));
            return n >= 1 && n <= uploads.size() ? new Raw("image/jpeg", uploads.get(n - 1)) : null;
        }
        boolean question = path.matches("/en/\\d+");
        if (!question && !NEEDS_TOKEN.contains(path)) {
            return null;
        }
        if (u == null) {
            return reply(209, "请重新登录", null);
        }
        if (question) {
            Question q = questions.get(Integer.parseInt(path.substring(4)));
            if (q == null) {
                return reply(202, "题目不存在", null);
            }
            if (q.vip && !vips.containsKey(u.phone)) {
                return reply(202, "该题为VIP题目，开通VIP后可查看", null);
            }
            return reply(200, "成功", bean(q, u, p.get("type")));
        }
        switch (path) {
            case "/my":
                Map<String, String> mine = new LinkedHashMap<>();
                mine.put("id", u.id);
                mine.put("number", u.number);
                mine.put("username", u.username);
                mine.put("avatar", u.avatar);
                return reply(200, "成功", mine);
            case "/username":
                u.username = p.get("username");
                Map<String, Object> amend = new LinkedHashMap<>();
                amend.put("code", 200);
                amend.put("msg", "修改成功");
                return amend;
            case "/avatar":
                Map<String, Object> avatar = new LinkedHashMap<>();
                if (file == null) {
                    avatar.put("code", 202);
                    avatar.put("msg", "请选择图片");
                    return avatar;
                }
                uploads.add(file);
                u.avatar = BASE + "uploads/" + uploads.size() + ".jpg";
                avatar.put("code", 200);
                avatar.put("msg", "上传成功");
                avatar.put("data", u.avatar);
                return avatar;
            case "/en/count":
                int right = count(u, 1);
                Map<String, Object> note = new LinkedHashMap<>();
                note.put("total", String.valueOf(u.answers.size()));
                note.put("rtotal", String.valueOf(right));
                note.put("wtotal", u.wrong.size());
                note.put("score", 10 * right);
                return reply(200, "成功", note);
            case "/en/rand":
                List<Integer> open = unanswered(u);
                if (open.isEmpty()) {
                    return reply(202, "题目已全部答完", null);
                }
                return reply(200, "成功", String.valueOf(open.get(random.nextInt(open.size()))));
            case "/en/answer":
                return answer(u, p);
            case "/en/answered":
                return reply(200, "成功", page(reversed(u.answers.keySet()), p.get("page")));
            case "/en/wrong":
                return reply(200, "成功", page(reversed(u.wrong), p.get("page")));
            case "/en/del":
                Integer id = toInt(p.get("question_id"));
                if (id == null || !u.wrong.remove(id)) {
                    return reply(202, "该题不在错题集中", null);
                }
                return reply(200, "删除成功", null);
            case "/en/delall":
                u.wrong.clear();
                return reply(200, "已清空错题集", null);
            case "/en/rank":
                return reply(200, "成功", rank());
            case "/en/pay":
                Plan plan = plan(p.get("type"));
                if (plan == null) {
                    return reply(202, "套餐不存在", null);
                }
                return reply(200, "成功", "order_" + plan.type + "_" + u.number + "_" + (++orders));
            case "/en/budget":
                String[] vip = vips.get(u.phone);
                if (vip == null) {
                    return reply(202, "您还不是VIP", null);
                }
                Map<String, String> record = new LinkedHashMap<>();
                record.put("pay_time", vip[0]);
                record.put("type", vip[1]);
                record.put("paid", vip[2]);
                return reply(200, "成功", record);
            default: // "/en/refund"
                String[] deposit = vips.get(u.phone);
                if (deposit == null || !"B".equals(deposit[1])) {
                    return reply(202, "仅押金制VIP可申请退还", null);
                }
                return reply(200, "退款申请已提交", null);
        }
    }

    private Object sms(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return reply(202, "手机号码格式不正确", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        out.println("SMS code for " + phone + ": " + code);
        out.flush();
        return reply(200, "验证码已发送", null);
    }

    private Object signup(Map<String, String> p) {
        String phone = p.get("telephone");
        String device = p.get("device_no");
        if (phone == null || device == null || p.get("code") == null || !p.get("code").equals(codes.get(phone))) {
            return reply(202, "验证码错误", null);
        }
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.number = "1000" + u.id;
            u.username = "user" + u.number;
            u.phone = phone;
            users.put(phone, u);
        }
        u.device = device;
        return reply(200, "登录成功", null);
    }

    private User userByToken(String token) {
        if (token == null) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.phone + "." + u.device)) {
                return u;
            }
        }
        return null;
    }

    private Object update(String version) {
        if (compareVersions(version == null ? "" : version, latestVersion) < 0) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("url", BASE + "download/app-" + latestVersion + ".apk");
            return reply(300, "发现新版本", data);
        }
        return reply(200, "已是最新版本", null);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            Integer m = i < x.length ? toInt(x[i]) : null;
            Integer n = i < y.length ? toInt(y[i]) : null;
            int c = Integer.compare(m == null ? 0 : m, n == null ? 0 : n);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private Object vipPlans() {
        List<Map<String, Object>> cate = new ArrayList<>();
        for (Plan plan : bank.plans) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", plan.type);
            m.put("title", plan.title);
            m.put("price", plan.price);
            m.put("select", false);
            cate.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cate", cate);
        data.put("note", bank.vipNotes);
        return reply(200, "成功", data);
    }

    private Plan plan(String type) {
        for (Plan plan : bank.plans) {
            if (plan.type.equals(type)) {
                return plan;
            }
        }
        return null;
    }

    private Object answer(User u, Map<String, String> p) {
        Integer id = toInt(p.get("question_id"));
        Question q = id == null ? null : questions.get(id);
        if (q == null) {
            return reply(202, "题目不存在", null);
        }
        if (q.vip && !vips.containsKey(u.phone)) {
            return reply(202, "该题为VIP题目，开通VIP后可查看", null);
        }
        if (u.answers.containsKey(q.id)) {
            return reply(202, "您已回答该题", null);
        }
        String given = p.get("answer") == null ? "" : p.get("answer").trim();
        int result;
        if ("4".equals(q.type) || "5".equals(q.type)) {
            result = 2;
        } else {
            result = given.equalsIgnoreCase(q.answer.trim()) ? 1 : 0;
        }
        u.answers.put(q.id, new Answer(given, result));
        if (result == 0) {
            u.wrong.add(q.id);
        }
        return reply(200, "提交成功", bean(q, u, "answered"));
    }

    private Map<String, Object> bean(Question q, User u, String type) {
        int total = 0, right = 0, wrong = 0;
        for (User other : users.values()) {
            Answer a = other.answers.get(q.id);
            if (a != null) {
                total++;
                right += a.result == 1 ? 1 : 0;
                wrong += a.result == 0 ? 1 : 0;
            }
        }
        List<Integer> list;
        if ("answered".equals(type)) {
            list = new ArrayList<>(u.answers.keySet());
        } else if ("wrong".equals(type)) {
            list = new ArrayList<>(u.wrong);
        } else {
            list = unanswered(u);
        }
        String pid = "", nid = "";
        for (int other : list) {
            if (other < q.id && (pid.isEmpty() || other > Integer.parseInt(pid))) {
                pid = String.valueOf(other);
            }
            if (other > q.id && (nid.isEmpty() || other < Integer.parseInt(nid))) {
                nid = String.valueOf(other);
            }
        }
        Answer mine = u.answers.get(q.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(q.id));
        m.put("title", q.title);
        m.put("type", q.type);
        m.put("remark", q.remark);
        m.put("choice_a", orEmpty(q.choice_a));
        m.put("choice_b", orEmpty(q.choice_b));
        m.put("choice_c", orEmpty(q.choice_c));
        m.put("choice_d", orEmpty(q.choice_d));
        m.put("audio", orEmpty(q.audio));
        m.put("taudio", orEmpty(q.taudio));
        m.put("answer", q.answer);
        m.put("answered", mine == null ? "" : mine.text);
        m.put("note", orEmpty(q.note));
        m.put("ratio", total == 0 ? "0%" : Math.round(100.0 * right / total) + "%");
        m.put("pid", pid);
        m.put("nid", nid);
        m.put("result", mine == null ? -1 : mine.result);
        m.put("total", total);
        m.put("rtotal", right);
        m.put("wtotal", wrong);
        return m;
    }

    private List<Map<String, Object>> categories(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category c : bank.categories) {
            int open = 0;
            for (Question q : c.questions) {
                open += u != null && u.answers.containsKey(q.id) ? 0 : 1;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("remark", c.remark);
            m.put("count", open);
            list.add(m);
        }
        return list;
    }

    private List<Map<String, Object>> rank() {
        List<User> list = new ArrayList<>(users.values());
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int c = Integer.compare(count(b, 1), count(a, 1));
                return c != 0 ? c : Integer.compare(b.answers.size(), a.answers.size());
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("username", u.username);
            m.put("avatar", u.avatar);
            m.put("score", 10 * count(u, 1));
            m.put("total", u.answers.size());
            rows.add(m);
        }
        return rows;
    }

    /** One page (10 rows) of QuestionEntry rows of the ids in the given order; page defaults to 1. */
    private List<Map<String, Object>> page(List<Integer> ids, String page) {
        Integer n = toInt(page);
        int from = Math.min(ids.size(), (n == null || n < 1 ? 0 : n - 1) * PAGE_SIZE);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int id : ids.subList(from, Math.min(ids.size(), from + PAGE_SIZE))) {
            Question q = questions.get(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(q.id));
            m.put("title", q.title);
            m.put("type", q.type);
            m.put("remark", q.remark);
            rows.add(m);
        }
        return rows;
    }

    private static Raw html(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private List<Integer> unanswered(User u) {
        List<Integer> list = new ArrayList<>();
        for (int id : questions.keySet()) {
            if (!u.answers.containsKey(id)) {
                list.add(id);
            }
        }
        return list;
    }

    private static int count(User u, int result) {
        int n = 0;
        for (Answer a : u.answers.values()) {
            n += a.result == result ? 1 : 0;
        }
        return n;
    }

    private static List<Integer> reversed(Collection<Integer> ids) {
        List<Integer> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
