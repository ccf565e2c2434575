// Stand-in for the tournament app's web back end (Tools.mailurl): the /app/*.asp form POSTs that
// answer a JSON array [{"success", "message": "NN text", ...fields, "result": [...]}], the /mobile
// pages (news detail, member terms) and the pictures under /pic/ (one placeholder PNG for all).
// It works on the seed data in stubs/server/seed.json, loaded fresh at every start: accounts with
// SMS codes (printed and kept for lastSms), login by RA and auth codes, rankings computed from the
// hole scores, lists with paging and filters, check-in, points and settings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Loads the seed JSON once per start into one shared object, then serves it over an HttpServer
 * bound to a free loopback port with an eight-thread pool; each request merges its query and
 * form-body fields (body values win on a clash) and, under the server's lock, goes to a mobile
 * page or through answer to one handler, whose reply is wrapped in a one-element JSON array, with
 * 404 for unknown paths and 500 with the exception text on any failure. Handlers read and change
 * the seed records in place, so registrations, codes, check-ins and settings last until stop. An
 * account flows regedit or regedit_player (unverified member plus a six-digit code), then
 * check_smsCode, then login, which stores the auth code from RA; authed then requires that Mobile
 * and AuthCode pair for check-in, points and settings. Rankings are recomputed from the hole
 * scores on every request, and page slices the lists by page and pagerow.
 */
public class StubServer {
    private static final String SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, String> lastSms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final byte[] png;

    private StubServer(HttpServer http, JSONObject data, byte[] png) {
        this.http = http;
        this.data = data;
        this.png = png;
    }

    /** Starts a server with fresh seed data on a free loopback port. */
    public static StubServer start() throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + SEED, e);
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x9CCC65);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final StubServer server = new StubServer(http, data, png.toByteArray());
        http.setExecutor(server.pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        http.start();
        return server;
    }

    /** The base URL to put in Tools.mailurl, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code (or new password) "sent" to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pic/")) {
                send(ex, 200, "image/png", png);
                return;
            }
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(readAll(ex.getRequestBody())));
            String body = null;
            String type = "text/html; charset=utf-8";
            synchronized (this) {
                if (path.equals("/mobile/getnewsdetail.asp")) {
                    JSONObject n = find("news", "NwID", get(form, "NwID"));
                    body = n == null ? null : html(n.getString("Subject"), "<p>" + n.getString("NDate") + "</p>" + n.getString("Body"));
                } else if (path.equals("/mobile/provision.asp")) {
                    body = html("會員條款", "<p>一、本 App 僅供賽事會員使用，會員須提供真實手機號碼並完成簡訊驗證。</p>"
                            + "<p>二、會員資料僅用於賽事報到、成績公告與點數紀錄，不另作他用。</p>"
                            + "<p>三、會員可隨時於設定中關閉簡訊推播或登出。</p>");
                } else if (path.startsWith("/app/") && path.endsWith(".asp")) {
                    JSONObject reply = answer(path.substring(5, path.length() - 4), form);
                    body = reply == null ? null : new JSONArray().put(reply).toString();
                    type = "application/json; charset=utf-8";
                }
            }
            if (body == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes x-www-form-urlencoded text (a body or a query) as UTF-8. */
    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The reply object for /app/NAME.asp, or null for an unknown name (404). */
    private JSONObject answer(String name, Map<String, String> f) throws JSONException {
        switch (name) {
            case "regedit": return regedit(f);
            case "regedit_player": return regeditPlayer(f);
            case "resms": return resms(f);
            case "check_smsCode": return checkSmsCode(f);
            case "login": return login(f, false);
            case "login_player": return login(f, true);
            case "FBlogin": return fbLogin(f);
            case "forgetPassword": return forgetPassword(f);
            case "getBannerList": return bannerList();
            case "getNewsList": return newsList(true);
            case "getNewsList2": return newsList(false);
            case "getRankPlayerList": return rankPlayerList(f);
            case "getRankSchoolList": return rankSchoolList(f);
            case "getWinner": return winners(f);
            case "getRace": return copy(ok("讀取成功"), data.getJSONObject("race"), "RaceName", "RaceDate", "RacePlace", "RaceTime");
            case "getPlayerList": return playerList(f);
            case "getPlayerDetail": return playerDetail(f);
            case "getSchool": return schools(f);
            case "getSchoolList": return schoolList(f);
            case "getSchoolDetail": return schoolDetail(f);
            case "getCheckIn": return checkIn(f);
            case "setCheckIn": return setCheckIn(f);
            case "getPointsList": return pointsList(f);
            case "getSysSet": return sysSet(f);
            case "getPhotoList": return photoList(f);
            case "getSupplierList": return supplierList();
            case "getSupplierDetail": return supplierDetail(f);
            case "getCourt": return venue("court", "Ct");
            case "getRestaurant": return venue("restaurant", "Rt");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject regedit(Map<String, String> f) throws JSONException {
        String mobile = get(f, "u_id");
        String password = get(f, "u_password");
        if (!mobile.matches("[0-9]+")) {
            return fail("02", "手機號碼只能是數字");
        }
        if (get(f, "u_Name").isEmpty() || password.isEmpty()) {
            return fail("05", "請填寫姓名與密碼");
        }
        if (!password.equals(get(f, "u_RealPassword"))) {
            return fail("03", "兩次密碼不一致");
        }
        if (member(mobile) != null) {
            return fail("04", "此手機已註冊");
        }
        sendCode(newMember(mobile, get(f, "u_Name"), password, find("players", "Mobile", mobile)));
        return ok("註冊成功，請輸入簡訊驗證碼");
    }

    /** Registers a tournament player (found by mobile) as a not yet verified member. */
    private JSONObject regeditPlayer(Map<String, String> f) throws JSONException {
        String mobile = get(f, "u_id");
        String password = get(f, "u_password");
        JSONObject p = mobile.isEmpty() ? null : find("players", "Mobile", mobile);
        if (!password.equals(get(f, "u_RealPassword"))) {
            return fail("03", "兩次密碼不一致");
        }
        if (p == null) {
            return fail("02", "查無此選手資料");
        }
        if (member(mobile) != null) {
            return fail("04", "此手機已註冊");
        }
        sendCode(newMember(mobile, p.getString("Name"), password, p));
        return ok("選手資料已找到，請輸入簡訊驗證碼").put("Mobile", mobile).put("Name", p.getString("Name"))
                .put("TeamID", p.getString("No")).put("TeamName", p.getString("Team"))
                .put("Schools", school(p).getString("ScName")).put("URL", pic("player_" + p.getString("atjid")));
    }

    private JSONObject resms(Map<String, String> f) throws JSONException {
        JSONObject m = member(get(f, "Mobile"));
        if (m == null) {
            return fail("02", "查無此手機號碼");
        }
        sendCode(m);
        return ok("驗證碼已重新發送");
    }

    /** Verifies the member with the last code sent; this also confirms a linked player's data. */
    private JSONObject checkSmsCode(Map<String, String> f) throws JSONException {
        JSONObject m = member(get(f, "Mobile"));
        if (m == null) {
            return fail("02", "查無此手機號碼");
        }
        if (m.optString("SMSCode").isEmpty() || !m.optString("SMSCode").equals(get(f, "SMScode"))) {
            return fail("03", "驗證碼錯誤");
        }
        m.remove("SMSCode");
        m.put("Verified", true);
        JSONObject p = player(m.optString("atjid"));
        if (p != null) {
            p.put("Confirmed", true);
        }
        return ok("驗證成功");
    }

    /**
     * login.asp (playerLogin false) and login_player.asp (true). RA is base64 of
     * "EmbaGolf;;password;;authcode;;yyyyMMdd"; the authcode becomes the member's AuthCode.
     */
    private JSONObject login(Map<String, String> f, boolean playerLogin) throws JSONException {
        JSONObject m = member(f.containsKey("u_id") ? get(f, "u_id") : get(f, "mpMobile"));
        if (m == null) {
            return fail("02", "查無此帳號，請先註冊");
        }
        String[] ra;
        try {
            ra = new String(Base64.getDecoder().decode(get(f, "RA").trim()), StandardCharsets.UTF_8).split(";;", -1);
        } catch (IllegalArgumentException e) {
            ra = new String[0];
        }
        if (ra.length != 4 || !ra[0].equals("EmbaGolf") || ra[2].isEmpty()) {
            return fail("03", "登入資料錯誤");
        }
        if (!ra[1].equals(m.getString("Password"))) {
            return fail("03", "帳號或密碼錯誤");
        }
        if (!m.getBoolean("Verified")) {
            sendCode(m);
            return fail("01", "請輸入簡訊驗證碼完成認證");
        }
        JSONObject p = player(m.optString("atjid"));
        if (playerLogin && p == null) {
            return fail("02", "查無此選手資料");
        }
        if (!playerLogin && p != null && !p.getBoolean("Confirmed")) {
            return fail("08", "請確認您的選手資料");
        }
        m.put("AuthCode", ra[2]);
        return copy(ok("登入成功"), m, "Mobile", "Email", "Name", "Sex", "Birth", "Zip", "County", "Town", "Addr", "Tel",
                "Account_chat", "Kind", "MKind", "CrNO", "IsSMS", "MID", "UPD")
                .put("URL", p != null ? pic("player_" + p.getString("atjid")) : pic("member_" + m.getString("MID")))
                .put("TeamID", p != null ? p.getString("No") : "").put("TeamName", p != null ? p.getString("Team") : "")
                .put("Schools", p != null ? school(p).getString("ScName") : "").put("JID", "service");
    }

    private JSONObject fbLogin(Map<String, String> f) throws JSONException {
        JSONObject m = get(f, "u_id").isEmpty() ? null : find("members", "FBID", get(f, "u_id"));
        return m == null ? fail("03", "此 Facebook 帳號尚未註冊") : ok("驗證成功").put("mobile", m.getString("Mobile"));
    }

    private JSONObject forgetPassword(Map<String, String> f) throws JSONException {
        JSONObject m = member(get(f, "Mobile"));
        if (m == null) {
            return fail("02", "查無此手機號碼");
        }
        String password = digits(6);
        m.put("Password", password);
        sms(m.getString("Mobile"), "您的新密碼：" + password, password);
        return ok("新密碼已傳送至您的手機");
    }

    private JSONObject newMember(String mobile, String name, String password, JSONObject p) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        // The profile fields start blank.
        JSONObject m = copy(new JSONObject(), new JSONObject(), "Email", "Sex", "Birth", "Zip", "County", "Town", "Addr", "Tel", "CrNO", "AuthCode")
                .put("Mobile", mobile).put("Password", password).put("Name", name)
                .put("MID", String.valueOf(1001 + members.length())).put("Account_chat", "c" + mobile).put("UPD", digits(8))
                .put("Kind", "1").put("MKind", p != null ? "1" : "0").put("IsSMS", "1").put("Verified", false)
                .put("atjid", p != null ? p.getString("atjid") : "").put("Points", new JSONArray());
        members.put(m);
        return m;
    }

    private void sendCode(JSONObject m) throws JSONException {
        String code = digits(6);
        m.put("SMSCode", code);
        sms(m.getString("Mobile"), "您的驗證碼：" + code, code);
    }

    /** SMS is a device: the stand-in prints the message and keeps the code for lastSms. */
    private void sms(String mobile, String text, String code) {
        System.out.println("[stub SMS to " + mobile + "] " + text);
        lastSms.put(mobile, code);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** The logged-in member that Mobile + AuthCode name, or null. */
    private JSONObject authed(Map<String, String> f) throws JSONException {
        JSONObject m = member(get(f, "Mobile"));
        String code = get(f, "AuthCode");
        return m != null && !code.isEmpty() && code.equals(m.optString("AuthCode")) ? m : null;
    }

    // ---------------------------------------------------------------- home

    private JSONObject bannerList() throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject b : list("banners")) {
            String self = b.optString("SelfURL");
            result.put(copy(new JSONObject(), b, "AdID", "ADate", "ADtype", "Sidno", "ScID", "Midno", "NwID", "Subject")
                    .put("PicName", pic("banner_" + b.getString("AdID"))).put("URL", b.optString("URL"))
                    .put("SelfURL", self.startsWith("/") ? url() + self : self));
        }
        return ok("讀取成功").put("result", result);
    }

    /** getNewsList (full rows) and getNewsList2 (the ticker), newest first. */
    private JSONObject newsList(boolean full) throws JSONException {
        List<JSONObject> news = list("news");
        Collections.reverse(news);
        JSONArray result = new JSONArray();
        for (JSONObject n : news) {
            JSONObject row = copy(new JSONObject(), n, "NwID", "NDate", "Subject");
            if (full) {
                row.put("SubTitle", n.getString("SubTitle")).put("PicName", pic("news_" + n.getString("NwID")))
                        .put("NewsURL", url() + "/mobile/getnewsdetail.asp?NwID=" + n.getString("NwID"));
            }
            result.put(row);
        }
        return ok("讀取成功").put("result", result);
    }

    // ---------------------------------------------------------------- rankings, players, schools

    /** Gross strokes: the sum of the player's 18 hole scores. */
    private static int gross(JSONObject p) {
        JSONArray scores = p.optJSONArray("Scores");
        int sum = 0;
        for (int i = 0; i < scores.length(); i++) {
            sum += scores.optInt(i);
        }
        return sum;
    }

    /** Holes played: the holes with a score. */
    private static int holes(JSONObject p) {
        JSONArray scores = p.optJSONArray("Scores");
        int played = 0;
        for (int i = 0; i < scores.length(); i++) {
            played += scores.optInt(i) > 0 ? 1 : 0;
        }
        return played;
    }

    /** Net strokes: gross minus handicap. */
    private static int net(JSONObject p) {
        return gross(p) - p.optInt("Hc");
    }

    /** A school's score: the sum of its players' net strokes (lower is better). */
    private int score(JSONObject school) {
        int sum = 0;
        for (JSONObject p : list("players")) {
            sum += p.optString("ScID").equals(school.optString("ScID")) ? net(p) : 0;
        }
        return sum;
    }

    /** Players by net strokes, then gross strokes (seed order after that). */
    private List<JSONObject> rankedPlayers() {
        List<JSONObject> players = list("players");
        Collections.sort(players, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Integer.compare(net(a), net(b));
                return c != 0 ? c : Integer.compare(gross(a), gross(b));
            }
        });
        return players;
    }

    /** Ranking number: 1 + the number of players with fewer net strokes (ties share a number). */
    private int rank(JSONObject player) {
        int rank = 1;
        for (JSONObject p : list("players")) {
            rank += net(p) < net(player) ? 1 : 0;
        }
        return rank;
    }

    private int schoolRank(JSONObject school) {
        int rank = 1;
        for (JSONObject s : list("schools")) {
            rank += score(s) < score(school) ? 1 : 0;
        }
        return rank;
    }

    private JSONObject rankPlayerList(Map<String, String> f) throws JSONException {
        List<JSONObject> players = rankedPlayers();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : players) {
            JSONArray holes = new JSONArray();
            for (int i = 0; i < 18; i++) {
                holes.put(new JSONObject().put("atsHole", String.valueOf(i + 1)).put("atsPlay", p.getJSONArray("Scores").getString(i)));
            }
            rows.add(playerRow(p).put("PicsSmallName", pic("player_" + p.getString("atjid") + "_s"))
                    .put("SumHole", String.valueOf(holes(p))).put("Ranking", String.valueOf(rank(p)))
                    .put("DiffNums", String.valueOf(net(p) - net(players.get(0)))).put("PSList", holes)
                    .put("hcNums", p.getString("Hc")).put("netNums", String.valueOf(net(p))));
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    private static JSONObject playerRow(JSONObject p) throws JSONException {
        return copy(new JSONObject(), p, "atjid", "Name").put("Midno", p.getString("atjid"));
    }

    private JSONObject rankSchoolList(Map<String, String> f) throws JSONException {
        List<JSONObject> schools = list("schools");
        Collections.sort(schools, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(score(a), score(b));
            }
        });
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : schools) {
            rows.add(schoolRow(s).put("ScRank", String.valueOf(schoolRank(s))).put("ScScore", String.valueOf(score(s)))
                    .put("ScDiffScore", String.valueOf(score(s) - score(schools.get(0)))));
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    private JSONObject schoolRow(JSONObject s) throws JSONException {
        return copy(new JSONObject(), s, "ScID", "ScName", "ScContent").put("ScPicsName", pic("school_" + s.getString("ScID")));
    }

    /** Award winners: player awards (atg_Kind "1") name atw_Midno, team awards name atw_ScID. */
    private JSONObject winners(Map<String, String> f) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : list("awards")) {
            JSONObject p = player(a.getString("Midno"));
            JSONObject s = p != null ? school(p) : find("schools", "ScID", a.getString("ScID"));
            rows.add(new JSONObject().put("atgid", a.getString("atgid")).put("atg_Kind", a.getString("Kind"))
                    .put("atg_Name", a.getString("Name")).put("atg_Product", a.getString("Product"))
                    .put("atg_PicsName", pic("award_" + a.getString("atgid"))).put("atg_Context", a.getString("Context"))
                    .put("atwid", a.getString("atgid")).put("atw_Midno", a.getString("Midno")).put("atw_ScID", a.getString("ScID"))
                    .put("WinnerName", p != null ? p.getString("Name") : s.getString("ScName"))
                    .put("WinnerContent", p != null ? "<p>" + s.getString("ScName") + "　淨桿 " + net(p) + "</p>"
                            : "<p>團體淨桿 " + score(s) + "</p>")
                    .put("PicsName", p != null ? pic("player_" + p.getString("atjid")) : pic("school_" + s.getString("ScID"))));
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    /** Players filtered by tee time (atj_Time "01" 早場 / "02" 午場), school (ScID) and part of the name (Name). */
    private JSONObject playerList(Map<String, String> f) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : list("players")) {
            if ((get(f, "atj_Time").isEmpty() || p.getString("Time").equals(get(f, "atj_Time")))
                    && (get(f, "ScID").isEmpty() || p.getString("ScID").equals(get(f, "ScID")))
                    && p.getString("Name").contains(get(f, "Name"))) {
                rows.add(playerRow(p).put("Intro", intro(p)).put("PicsSmallName", pic("player_" + p.getString("atjid") + "_s")));
            }
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    private String intro(JSONObject p) throws JSONException {
        return "<p>" + school(p).getString("ScName") + "　" + p.getString("Team") + "</p><p>差點 " + p.getInt("Hc")
                + "，總桿 " + gross(p) + "，淨桿 " + net(p) + "</p>";
    }

    private JSONObject playerDetail(Map<String, String> f) throws JSONException {
        JSONObject p = player(get(f, "atjid"));
        if (p == null) {
            return fail("02", "查無此選手");
        }
        return copy(ok("讀取成功"), p, "atjid", "Name").put("PicsName", pic("player_" + p.getString("atjid")))
                .put("ScName", school(p).getString("ScName")).put("Ranking", String.valueOf(rank(p)))
                .put("SumHole", String.valueOf(holes(p))).put("Intro", intro(p));
    }

    /** Schools that have players in the tee time atj_Time (all schools when it is empty). */
    private List<JSONObject> schoolsIn(String time) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : list("schools")) {
            for (JSONObject p : list("players")) {
                if (p.getString("ScID").equals(s.getString("ScID")) && (time.isEmpty() || p.getString("Time").equals(time))) {
                    rows.add(s);
                    break;
                }
            }
        }
        return rows;
    }

    private JSONObject schools(Map<String, String> f) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject s : schoolsIn(get(f, "atj_Time"))) {
            result.put(copy(new JSONObject(), s, "ScID", "ScName", "ScSName"));
        }
        return ok("讀取成功").put("result", result);
    }

    private JSONObject schoolList(Map<String, String> f) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : schoolsIn(get(f, "atj_Time"))) {
            if ((get(f, "ScID").isEmpty() || s.getString("ScID").equals(get(f, "ScID"))) && s.getString("ScName").contains(get(f, "ScName"))) {
                rows.add(schoolRow(s));
            }
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    /** A school with its rank, the holes its players played (SumHole), and its players in ranking order (PlayHole: holes played). */
    private JSONObject schoolDetail(Map<String, String> f) throws JSONException {
        JSONObject s = find("schools", "ScID", get(f, "ScID"));
        if (s == null) {
            return fail("02", "查無此隊伍");
        }
        JSONArray result = new JSONArray();
        int played = 0;
        for (JSONObject p : rankedPlayers()) {
            if (p.getString("ScID").equals(s.getString("ScID"))) {
                played += holes(p);
                result.put(new JSONObject().put("Rank", String.valueOf(rank(p))).put("RankNO", p.getString("No"))
                        .put("Name", p.getString("Name")).put("PlayHole", String.valueOf(holes(p))));
            }
        }
        return copy(ok("讀取成功"), schoolRow(s), "ScID", "ScName", "ScContent", "ScPicsName")
                .put("SumHole", String.valueOf(played)).put("Ranking", String.valueOf(schoolRank(s))).put("result", result);
    }

    // ---------------------------------------------------------------- check-in, points, settings

    private JSONObject checkIn(Map<String, String> f) throws JSONException {
        JSONObject m = authed(f);
        JSONObject p = m == null ? null : player(m.optString("atjid"));
        if (p == null) {
            return m == null ? fail("01", "請重新登入") : fail("02", "您不是本次比賽的選手");
        }
        JSONObject race = data.getJSONObject("race");
        return copy(ok("讀取成功"), race, "RaceName", "RacePlace", "RaceContent").put("RaceNO", p.getString("No"))
                .put("RaceCheckInTime", race.getJSONObject("CheckInTime").getString(p.getString("Time")));
    }

    /** QR check-in: the race's QRCode marks the member's player checked in (the first time is kept). */
    private JSONObject setCheckIn(Map<String, String> f) throws JSONException {
        JSONObject m = authed(f);
        JSONObject p = m == null ? null : player(m.optString("atjid"));
        if (p == null) {
            return m == null ? fail("01", "請重新登入") : fail("02", "您不是本次比賽的選手");
        }
        JSONObject race = data.getJSONObject("race");
        if (!race.getString("QRCode").equals(get(f, "QRCode"))) {
            return fail("06", "QR Code 錯誤，請掃描報到處的 QR Code");
        }
        boolean again = p.has("CheckInTime");
        if (!again) {
            p.put("CheckInTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        }
        return copy(ok(again ? "您已完成報到" : "報到成功"), p, "Name", "CheckInTime").put("RaceName", race.getString("RaceName"))
                .put("ScName", school(p).getString("ScName")).put("TeamName", p.getString("Team"));
    }

    private JSONObject pointsList(Map<String, String> f) throws JSONException {
        JSONObject m = authed(f);
        if (m == null) {
            return fail("01", "請重新登入");
        }
        JSONArray points = m.getJSONArray("Points");
        JSONArray result = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONArray p = points.getJSONArray(i);
            result.put(new JSONObject().put("PtDate", p.getString(0)).put("PtContent", p.getString(1)).put("Points", p.getString(2)));
        }
        return ok("讀取成功").put("result", result);
    }

    /** Stores the member's SMS push switch (IsSMS "0" or "1") and answers it. */
    private JSONObject sysSet(Map<String, String> f) throws JSONException {
        JSONObject m = authed(f);
        if (m == null) {
            return fail("01", "請重新登入");
        }
        if (get(f, "IsSMS").matches("[01]")) {
            m.put("IsSMS", get(f, "IsSMS"));
        }
        return ok("設定完成").put("IsSMS", m.getString("IsSMS"));
    }

    // ---------------------------------------------------------------- photos, sponsors, venues

    /** Photos of one kind (apkind A, B or C). */
    private JSONObject photoList(Map<String, String> f) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : list("photos")) {
            if (p.getString("apkind").equals(get(f, "apkind"))) {
                rows.add(copy(new JSONObject(), p, "apid", "apName").put("apPicsName", pic("photo_" + p.getString("apid") + "_s"))
                        .put("apPicsNameL", pic("photo_" + p.getString("apid"))));
            }
        }
        return ok("讀取成功").put("result", page(rows, f));
    }

    private JSONObject supplierList() throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject s : list("sponsors")) {
            result.put(copy(new JSONObject(), s, "Sidno", "SDate", "Company").put("PicName", pic("sponsor_" + s.getString("Sidno"))));
        }
        return ok("讀取成功").put("result", result);
    }

    private JSONObject supplierDetail(Map<String, String> f) throws JSONException {
        JSONObject s = find("sponsors", "Sidno", get(f, "Sidno"));
        if (s == null) {
            return fail("02", "查無此贊助商");
        }
        return copy(ok("讀取成功"), s, "Sidno", "SDate", "Company", "Company_eng", "URL", "Email", "Tel", "Addr", "Contents")
                .put("PicName", pic("sponsor_" + s.getString("Sidno")));
    }

    /** getCourt (prefix Ct) and getRestaurant (prefix Rt): the venue's fields, its pictures in result. */
    private JSONObject venue(String name, String prefix) throws JSONException {
        JSONObject v = data.getJSONObject(name);
        JSONObject r = ok("讀取成功");
        for (String key : new String[]{"ID", "Name", "Content", "Addr", "Tel", "URL", "Time"}) {
            r.put(prefix + key, v.getString(prefix + key));
        }
        JSONArray result = new JSONArray();
        for (int i = 1; i <= v.getInt("Pics"); i++) {
            result.put(new JSONObject().put("PicsName", pic(name + "_" + i)));
        }
        return r.put("PicsName", pic(name + "_1")).put("result", result);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(String text) throws JSONException {
        return new JSONObject().put("success", true).put("message", "00 " + text);
    }

    private static JSONObject fail(String code, String text) throws JSONException {
        return new JSONObject().put("success", false).put("message", code + " " + text);
    }

    /** Puts from's text under each key into to ("" where from lacks it). */
    private static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
        for (String key : keys) {
            to.put(key, from.optString(key));
        }
        return to;
    }

    /** Page `page` (1-based) of `pagerow` rows; all rows when pagerow is not given. */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> f) {
        long size = number(get(f, "pagerow"), rows.size());
        long first = (Math.max(1, number(get(f, "page"), 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (long i = first; i < Math.min(rows.size(), first + size); i++) {
            out.put(rows.get((int) i));
        }
        return out;
    }

    private static long number(String text, long fallback) {
        return text.matches("[0-9]{1,9}") ? Long.parseLong(text) : fallback;
    }

    private static String get(Map<String, String> f, String name) {
        return f.containsKey(name) ? f.get(name) : "";
    }

    private String pic(String name) {
        return url() + "/pic/" + name + ".png";
    }

    /** A copy of the seed list `name` (its records themselves are shared and may be changed). */
    private List<JSONObject> list(String name) {
        JSONArray array = data.optJSONArray(name);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    private JSONObject find(String name, String key, String value) {
        for (JSONObject row : list(name)) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject member(String mobile) {
        return mobile.isEmpty() ? null : find("members", "Mobile", mobile);
    }

    private JSONObject player(String atjid) {
        return atjid.isEmpty() ? null : find("players", "atjid", atjid);
    }

    private JSONObject school(JSONObject player) {
        return find("schools", "ScID", player.optString("ScID"));
    }
}
