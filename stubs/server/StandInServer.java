/*
 * Stand-in for the servers the app calls, for runs on this machine: the cloud account service
 * (sign-in, register, SMS codes, profile, addresses, login log, cloud clipboard and phrases, cloud
 * backup, help and agreements), the region lookup, the app market and its download addresses
 * (getfullurl), the sound-theme store, the app-UI translation packs, the granted-apps list, the voice
 * screen's upgrade files, the gesture introduction, the privacy and filing pages and the crash upload;
 * and plain stand-ins for what no served package can do: the language model (chat completions,
 * streamed and not), speech transcription, OCR (dmocr and attachwithocr), web search, weather and the
 * chat robot. Sign-in here is no identity service and grants no VIP or official edition.
 *
 * It is outside the app's build and needs only the JDK:
 *     java stubs/server/StandInServer.java [dataDir] [port]
 * dataDir (default stubs/server/data) holds the market's apps and APK files, the sound themes, the
 * translation packs and the texts; what users store (accounts, clips, addresses, backups, logs) is
 * kept in memory while it runs. It listens on 127.0.0.1 at port (default 18080), where pom.xml's
 * com.elvator.*.server settings point. SMS codes are not sent: they are printed in its log.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class StandInServer {

    static Path data;
    static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("stand-in servers listening on http://127.0.0.1:" + port + "/ with data from " + data.toAbsolutePath());
    }

    static synchronized void log(String line) {
        System.out.println("[" + LocalTime.now().withNano(0) + "] " + line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- requests and answers

    /** One request: its path (slashes collapsed, "&a=b" after the path read as parameters) and parameters. */
    static class Req {
        final HttpExchange ex;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String p = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            int amp = p.indexOf('&');
            if (amp >= 0) {
                parseForm(p.substring(amp + 1), params);
                p = p.substring(0, amp);
            }
            path = URLDecoder.decode(p, StandardCharsets.UTF_8);
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);
            body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** A parameter from the query, the form or, where the caller sends it so, a request header. */
        String get(String name) {
            String v = params.get(name);
            if (v != null) return v;
            // a header's text comes as the caller's UTF-8 bytes, which the server reads a byte a character
            v = ex.getRequestHeaders().getFirst(name);
            return v == null ? null : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }

        int getInt(String name, int dflt) {
            try { return Integer.parseInt(get(name).trim()); } catch (Exception e) { return dflt; }
        }

        /** This server's address as the caller reached it, for the absolute addresses it hands out. */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!m.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) files.put(m.group(1), bytes);
                else params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, String type, String body) throws IOException {
        send(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 200, "result", "OK");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(int code, String result) {
        log("  refused: " + result);
        return map("code", code, "result", result);
    }

    /** A list answer (QueryResponse): every item on page 1, nothing after it. */
    static Map<String, Object> page(Req r, List<?> items) {
        int page = r.getInt("page", 1);
        return ok("items", page > 1 ? List.of() : items, "page", map("page", Math.max(page, 1), "hasNext", false, "hasPrev", page > 1));
    }

    static Object readJson(String file) throws IOException {
        return Json.parse(Files.readString(data.resolve(file)));
    }

    // ---------------------------------------------------------------- routing

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            log(ex.getRequestMethod() + " " + r.path + (r.params.isEmpty() ? "" : " " + shown(r.params)));
            String p = r.path;
            if (p.startsWith("/mcloud/")) Cloud.handle(r, p.substring("/mcloud".length()));
            else if (p.startsWith("/dmocr/")) Ocr.handle(r, p.substring("/dmocr".length()));
            else if (p.startsWith("/market/") || p.startsWith("/MarketSite/")) Market.handle(r, p);
            else if (p.startsWith("/live/third/")) Themes.handle(r, p);
            else if (p.startsWith("/apptranslationInternational/")) Translation.handle(r, p.substring("/apptranslationInternational".length()));
            else if (p.startsWith("/v1/")) Model.handle(r, p);
            else Misc.handle(r, p);
        } catch (Throwable e) {
            log("error: " + e);
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Parameters as logged: passwords and file contents are not shown. */
    static String shown(Map<String, String> params) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (k.contains("password") || k.equals("secret_key") || k.equals("device")) v = "…";
            else if (v != null && v.length() > 80) v = v.substring(0, 80) + "…";
            m.put(k, v);
        }
        return m.toString();
    }

    static void notFound(Req r) throws IOException {
        log("  no such path: " + r.path);
        send(r.ex, 404, "text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A zip of the given entries (name to bytes), as the app's theme and translation readers take it. */
    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- cloud account (/mcloud/)

    static class Cloud {
        static final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>(); // by login name
        static final Map<String, String> tokens = new HashMap<>();                        // token -> login name
        static final Map<String, String> codes = new HashMap<>();                         // tel -> code sent
        static final List<Map<String, Object>> userLogs = new ArrayList<>();
        static final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();
        static final Map<String, List<Map<String, Object>>> clips = new HashMap<>();
        static final List<Map<String, Object>> backups = new ArrayList<>();
        static final Map<Integer, byte[]> backupFiles = new HashMap<>();
        static final List<Map<String, Object>> backupLogs = new ArrayList<>();
        static int nextId = 1000;

        static synchronized void handle(Req r, String p) throws IOException {
            switch (p) {
                case "/api/auth/verifycode.do": {
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(r.get("tel"), code);
                    log("  SMS to " + r.get("tel") + " (" + r.get("type") + "): code " + code);
                    json(r.ex, ok("result", "The code was sent"));
                    return;
                }
                case "/api/auth/verify.do":
                    json(r.ex, codeMatches(r.get("tel"), r.get("vc"), false) ? ok() : badCode());
                    return;
                case "/api/auth/register.do": {
                    String name = r.get("loginname");
                    if (accounts.containsKey(name)) { json(r.ex, fail(1002, "This account is already registered")); return; }
                    if (!codeMatches(name, r.get("vc"), true)) { json(r.ex, badCode()); return; }
                    Map<String, Object> account = create(name, r.get("password"));
                    record(r, account, "Register");
                    json(r.ex, signIn(account));
                    return;
                }
                case "/api/auth/login.do": {
                    Map<String, Object> account = accounts.get(r.get("loginname"));
                    if (account == null) { json(r.ex, fail(1003, "This account does not exist")); return; }
                    if (!String.valueOf(r.get("password")).equals(account.get("password"))) {
                        json(r.ex, fail(1004, "Wrong account or password")); return;
                    }
                    record(r, account, "LOGIN");
                    json(r.ex, signIn(account));
                    return;
                }
                case "/api/auth/loginvc.do": {
                    String name = r.get("loginname");
                    Map<String, Object> account = accounts.get(name);
                    if (account == null && !"true".equals(r.get("autoCreate"))) { json(r.ex, fail(501, "This number is not registered")); return; }
                    if (!codeMatches(name, r.get("vc"), true)) { json(r.ex, badCode()); return; }
                    if (account == null) account = create(name, null);
                    record(r, account, "LOGIN");
                    json(r.ex, signIn(account));
                    return;
                }
                case "/api/auth/queryfrozenbytel.do": {
                    Map<String, Object> account = accounts.get(r.get("tel"));
                    json(r.ex, account == null ? fail(1003, "This account does not exist") : ok("object", shownAccount(account, null)));
                    return;
                }
                case "/api/auth/resetpassword.do": {
                    Map<String, Object> account = accounts.get(r.get("tel"));
                    if (account == null) { json(r.ex, fail(1003, "This account does not exist")); return; }
                    if (!codeMatches(r.get("tel"), r.get("vc"), true)) { json(r.ex, badCode()); return; }
                    account.put("password", r.get("password"));
                    account.put("hasPw", true);
                    record(r, account, "RESETPASSWORD");
                    json(r.ex, ok("object", shownAccount(account, newToken(account))));
                    return;
                }
                case "/api/auth/accountclearfrozen.do": {
                    Map<String, Object> account = accounts.get(r.get("loginname"));
                    if (account == null) { json(r.ex, fail(1003, "This account does not exist")); return; }
                    // unfrozen with the emergency contact's code, or with the identity on record
                    boolean byContact = r.get("vc") != null && r.get("emergencyContact") != null
                            && r.get("emergencyContact").equals(account.get("emergencyContact")) && codeMatches(r.get("emergencyContact"), r.get("vc"), true);
                    boolean byIdentity = r.get("identifyId") != null && r.get("identifyId").equals(account.get("identifyId"));
                    if (!byContact && !byIdentity) { json(r.ex, fail(1001, "The account could not be verified")); return; }
                    account.put("state", "normal");
                    json(r.ex, ok());
                    return;
                }
                // the user manual and the agreements, which a signed-out user reads too
                case "/api/cloud/queryhelplist.do": {
                    List<Object> items = new ArrayList<>();
                    for (Object o : (List<?>) readJson("cloud/help.json")) {
                        Map<?, ?> h = (Map<?, ?>) o;
                        items.add(map("id", h.get("id"), "title", h.get("title")));
                    }
                    json(r.ex, page(r, items));
                    return;
                }
                case "/api/cloud/queryhelpinfo.do":
                    for (Object o : (List<?>) readJson("cloud/help.json")) {
                        Map<?, ?> h = (Map<?, ?>) o;
                        if (((Number) h.get("id")).intValue() == r.getInt("id", -1)) { json(r.ex, ok("object", h.get("content"))); return; }
                    }
                    json(r.ex, fail(1005, "No such item"));
                    return;
                case "/api/cloud/queryagreement.do": {
                    Object agreement = ((Map<?, ?>) readJson("cloud/agreements.json")).get(r.get("type"));
                    json(r.ex, agreement == null ? fail(1005, "No such item") : ok("object", agreement));
                    return;
                }
            }
            // the rest is for a signed-in user
            Map<String, Object> account = accounts.get(tokens.get(String.valueOf(r.get("token"))));
            if (account == null) {
                json(r.ex, fail(9003, "Please sign in again"));
                return;
            }
            String name = (String) account.get("loginname");
            String token = r.get("token");
            switch (p) {
                case "/api/user/queryuser.do":
                    json(r.ex, ok("object", shownAccount(account, token)));
                    return;
                case "/api/auth/checkpassword.do":
                    json(r.ex, String.valueOf(r.get("password")).equals(account.get("password")) ? ok() : fail(1004, "Wrong password"));
                    return;
                case "/api/user/updateuserinfo.do":
                    for (String[] f : new String[][] {{"nickname", "nickName"}, {"name", "identifyName"}, {"gender", "gender"}, {"tel", "tel"},
                            {"email", "email"}, {"area", "area"}, {"birthday", "birthday"}}) {
                        if (r.get(f[0]) != null && r.params.containsKey(f[0])) account.put(f[1], r.get(f[0]));
                    }
                    if (r.params.containsKey("nickname")) account.put("nickNameChangeTime", System.currentTimeMillis());
                    record(r, account, "CHANGEINFO");
                    json(r.ex, ok("object", shownAccount(account, token)));
                    return;
                case "/api/auth/changepassword.do":
                    if (Boolean.TRUE.equals(account.get("hasPw")) && !String.valueOf(r.get("oldpassword")).equals(account.get("password"))) {
                        json(r.ex, fail(1004, "Wrong password")); return;
                    }
                    account.put("password", r.get("newpassword"));
                    account.put("hasPw", true);
                    record(r, account, "CHANGEPASSWORD");
                    json(r.ex, ok("object", shownAccount(account, token)));
                    return;
                case "/api/auth/binding.do":
                    if (!codeMatches(r.get("tel"), r.get("vc"), true)) { json(r.ex, badCode()); return; }
                    account.put("tel", r.get("tel"));
                    record(r, account, "BDING");
                    json(r.ex, ok());
                    return;
                case "/api/auth/bindemergencycontact.do":
                case "/api/auth/unbindemergencycontact.do": {
                    if (!codeMatches(r.get("tel"), r.get("vc"), true)) { json(r.ex, badCode()); return; }
                    boolean bind = p.contains("/bind");
                    account.put("emergencyContact", bind ? r.get("tel") : null);
                    record(r, account, bind ? "BINDCONTRACT" : "UNBINDCONTRACT");
                    json(r.ex, ok());
                    return;
                }
                case "/api/auth/bindIdentify.do":
                    account.put("identifyId", r.get("number"));
                    account.put("identifyName", r.get("name"));
                    record(r, account, "BINDIDENTIFY");
                    json(r.ex, ok("object", shownAccount(account, token)));
                    return;
                case "/api/auth/unbindidentify.do":
                    account.put("identifyId", null);
                    account.put("identifyName", null);
                    record(r, account, "UNBINDIDENTIFY");
                    json(r.ex, ok("object", shownAccount(account, token)));
                    return;
                case "/api/auth/queryUserLogs.do": {
                    List<Map<String, Object>> mine = new ArrayList<>();
                    for (Map<String, Object> l : userLogs) {
                        if (l.get("uid").equals(account.get("id")) && (r.get("action") == null || r.get("action").equals(l.get("action")))) mine.add(0, l);
                    }
                    json(r.ex, page(r, mine));
                    return;
                }
                case "/soft/logoutsoft.do":
                    if (!String.valueOf(r.get("password")).equals(account.get("password"))) { json(r.ex, fail(1004, "Wrong password")); return; }
                    tokens.remove(token);
                    json(r.ex, ok());
                    return;
                // addresses
                case "/api/user/queryaddresslist.do":
                    json(r.ex, page(r, addresses.computeIfAbsent(name, k -> new ArrayList<>())));
                    return;
                case "/api/user/addorupdateaddress.do": {
                    List<Map<String, Object>> list = addresses.computeIfAbsent(name, k -> new ArrayList<>());
                    @SuppressWarnings("unchecked")
                    Map<String, Object> address = (Map<String, Object>) Json.parse(r.get("data"));
                    int id = r.getInt("id", 0);
                    Map<String, Object> old = find(list, id);
                    if (old == null) {
                        address.put("id", id = ++nextId);
                        list.add(address);
                    } else {
                        old.putAll(address);
                        old.put("id", id);
                        address = old;
                    }
                    address.put("cloudId", account.get("id"));
                    json(r.ex, ok("object", address));
                    return;
                }
                case "/api/user/deleteaddress.do":
                    json(r.ex, addresses.computeIfAbsent(name, k -> new ArrayList<>()).remove(find(addresses.get(name), r.getInt("id", 0))) ? ok() : fail(1005, "No such item"));
                    return;
                // the cloud clipboard and phrases
                case "/api/cloud/querycloudcliplist.do":
                    json(r.ex, page(r, clipsOf(name, r.get("type"))));
                    return;
                case "/api/cloud/addorupdateclip.do": {
                    List<Map<String, Object>> list = clips.computeIfAbsent(name, k -> new ArrayList<>());
                    Map<String, Object> clip = find(list, r.getInt("id", 0));
                    if (clip == null) {
                        clip = map("id", ++nextId, "type", r.get("type"));
                        list.add(0, clip);
                    }
                    clip.put("content", r.get("content"));
                    json(r.ex, ok("object", clip));
                    return;
                }
                case "/api/cloud/batchaddclip.do": {
                    List<Map<String, Object>> added = new ArrayList<>();
                    for (Object content : (List<?>) Json.parse(r.get("contents"))) {
                        Map<String, Object> clip = map("id", ++nextId, "type", r.get("type"), "content", content);
                        clips.computeIfAbsent(name, k -> new ArrayList<>()).add(0, clip);
                        added.add(clip);
                    }
                    json(r.ex, page(r, added));
                    return;
                }
                case "/api/cloud/deleteclip.do": {
                    List<Map<String, Object>> list = clips.computeIfAbsent(name, k -> new ArrayList<>());
                    json(r.ex, list.remove(find(list, r.getInt("id", 0))) ? ok() : fail(1005, "No such item"));
                    return;
                }
                case "/api/cloud/batchdeleteclip.do": {
                    List<Map<String, Object>> list = clips.computeIfAbsent(name, k -> new ArrayList<>());
                    for (Object id : (List<?>) Json.parse(r.get("ids"))) list.remove(find(list, ((Number) id).intValue()));
                    json(r.ex, ok());
                    return;
                }
                case "/api/cloud/clearclip.do":
                    clips.computeIfAbsent(name, k -> new ArrayList<>()).removeIf(c -> String.valueOf(r.get("type")).equals(c.get("type")));
                    json(r.ex, ok());
                    return;
                case "/api/cloud/orderclip.do": {
                    List<Map<String, Object>> list = clips.computeIfAbsent(name, k -> new ArrayList<>());
                    List<Map<String, Object>> ordered = new ArrayList<>();
                    for (Object id : (List<?>) Json.parse(r.get("ids"))) {
                        Map<String, Object> clip = find(list, ((Number) id).intValue());
                        if (clip != null) ordered.add(clip);
                    }
                    list.removeAll(ordered);
                    ordered.addAll(list);
                    list.clear();
                    list.addAll(ordered);
                    json(r.ex, ok());
                    return;
                }
                // cloud backup
                case "/apisync/upload.do": {
                    byte[] file = r.files.get("file");
                    if (file == null) { json(r.ex, fail(1006, "No file")); return; }
                    int id = ++nextId;
                    Map<?, ?> device = r.get("device") == null ? Map.of() : (Map<?, ?>) Json.parse(r.get("device"));
                    backups.add(0, map("id", id, "uid", account.get("id"), "type", r.getInt("type", 0), "cdate", System.currentTimeMillis(),
                            "size", (long) file.length, "model", device.get("model")));
                    backupFiles.put(id, file);
                    account.merge("useCloudSpace", (long) file.length, (a, b) -> (Long) a + (Long) b);
                    String[] kinds = {"contacts", "notes", "accounts", "desktop icons", "bookmarks", "input words", "phrases", "settings",
                            "clock", "books", "music", "stocks", "remote controller", "finances"};   // the app's SyncType order
                    int type = r.getInt("type", 0);
                    backupLogs.add(0, map("id", id, "aid", account.get("id"), "cdate", System.currentTimeMillis(), "data", "backup " + r.get("type"),
                            "category", map("id", type, "name", "Backup of " + kinds[type]),
                            "model", device.get("model"), "brand", device.get("brand")));
                    log("  backup " + id + " of type " + r.get("type") + ": " + file.length + " bytes");
                    json(r.ex, ok());
                    return;
                }
                case "/apisync/querysyncfiles.do": {
                    List<Map<String, Object>> mine = new ArrayList<>();
                    for (Map<String, Object> b : backups) {
                        if (b.get("uid").equals(account.get("id")) && b.get("type").equals(r.getInt("type", -1))) mine.add(b);
                    }
                    json(r.ex, page(r, mine));
                    return;
                }
                case "/apisync/restore.do": {
                    int id = r.getInt("id", 0);
                    Map<String, Object> b = find(backups, id);
                    if (b == null || !b.get("uid").equals(account.get("id"))) { send(r.ex, 404, "text/plain", "no such backup".getBytes(StandardCharsets.UTF_8)); return; }
                    send(r.ex, 200, "application/zip", backupFiles.get(id));
                    return;
                }
                case "/apisync/querysyncfilelogs.do": {
                    List<Map<String, Object>> mine = new ArrayList<>();
                    for (Map<String, Object> l : backupLogs) if (l.get("aid").equals(account.get("id"))) mine.add(l);
                    json(r.ex, page(r, mine));
                    return;
                }
                case "/apisync/statisticsspace.do": {
                    // the backup types (the app's SyncType order) that the space answer names
                    String[] names = {"CONTACT", "NOTEPAD", null, "ICON", "FAVOURITE", "INPUT_WORD", "SENTENCE", "SETTINGS", "SYNC_CLOCK", "SYNC_BOOK",
                            "SYNC_MUSIC", null, "SYNC_REMOTE_CONTROLER"};
                    Map<String, Object> space = new LinkedHashMap<>();
                    for (String n : names) if (n != null) space.put(n, 0L);
                    for (Map<String, Object> b : backups) {
                        int type = (Integer) b.get("type");
                        if (b.get("uid").equals(account.get("id")) && type < names.length && names[type] != null) {
                            space.put(names[type], (Long) space.get(names[type]) + (Long) b.get("size"));
                        }
                    }
                    json(r.ex, ok("object", space));
                    return;
                }
            }
            notFound(r);
        }

        static Map<String, Object> badCode() {
            return fail(1001, "Wrong verification code");
        }

        /** Whether code is the one last sent to tel; with use, the code is spent. */
        static boolean codeMatches(String tel, String code, boolean use) {
            boolean match = code != null && code.equals(codes.get(tel));
            if (match && use) codes.remove(tel);
            return match;
        }

        static Map<String, Object> create(String name, String password) {
            Map<String, Object> account = map("id", ++nextId, "loginname", name, "tel", name, "nickName", name,
                    "password", password, "hasPw", password != null, "genre", "CLOUD", "ut", "USER", "state", "normal",
                    "level", 0, "vs", false, "cdate", System.currentTimeMillis());
            accounts.put(name, account);
            log("  account " + name + " created");
            return account;
        }

        static String newToken(Map<String, Object> account) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, (String) account.get("loginname"));
            return token;
        }

        static Map<String, Object> signIn(Map<String, Object> account) {
            String token = newToken(account);
            return ok("result", "Signed in", "token", token, "user", shownAccount(account, token));
        }

        /** The account as the app reads it (DMAccount): no password, the token given; never a VIP. */
        static Map<String, Object> shownAccount(Map<String, Object> account, String token) {
            Map<String, Object> shown = new LinkedHashMap<>(account);
            shown.remove("password");
            shown.put("lastToken", token);
            return shown;
        }

        static void record(Req r, Map<String, Object> account, String action) {
            userLogs.add(map("id", ++nextId, "uid", account.get("id"), "genre", account.get("genre"), "action", action,
                    "device", r.get("device"), "imei", r.get("imei"), "address", r.get("address"),
                    "ip", r.ex.getRemoteAddress().getAddress().getHostAddress(), "cdate", System.currentTimeMillis()));
        }

        static Map<String, Object> find(List<Map<String, Object>> list, int id) {
            if (list != null) for (Map<String, Object> m : list) if (((Number) m.get("id")).intValue() == id) return m;
            return null;
        }

        static List<Map<String, Object>> clipsOf(String name, String type) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> c : clips.computeIfAbsent(name, k -> new ArrayList<>())) {
                if (type == null || type.equals(c.get("type"))) mine.add(c);
            }
            return mine;
        }
    }

    // ---------------------------------------------------------------- OCR (/dmocr/ and attachwithocr)

    static class Ocr {
        static void handle(Req r, String p) throws IOException {
            switch (p) {
                case "/general": {
                    Map<?, ?> message = r.get("message") == null ? Map.of() : (Map<?, ?>) Json.parse(r.get("message"));
                    byte[] image = r.files.get("file");
                    log("  OCR stand-in: image of " + (image == null ? 0 : image.length) + " bytes");
                    // Unlike a real OCR service, which returns one field for each piece of text it
                    // finds, every request gets this one fixed field with confidence 1.0 and the
                    // same box from (10,10) to (200,40). The image is only measured. requestId is
                    // echoed from the message part and is null when there is none.
                    Map<String, Object> field = map("inferText", "Stand-in OCR text", "inferConfidence", 1.0, "lineBreak", true,
                            "boundingPoly", map("vertices", List.of(map("x", 10, "y", 10), map("x", 200, "y", 10), map("x", 200, "y", 40), map("x", 10, "y", 40))));
                    json(r.ex, map("version", "V2", "requestId", message.get("requestId"), "timestamp", System.currentTimeMillis(),
                            "images", List.of(map("uid", UUID.randomUUID().toString(), "name", "image", "inferResult", "SUCCESS",
                                    "message", "SUCCESS", "fields", List.of(field)))));
                    return;
                }
                case "/api/auth/loginbycloud.do": {
                    // the OCR user of a signed-in cloud account: signed in, no VIP
                    Map<String, Object> account;
                    synchronized (Cloud.class) {
                        account = Cloud.accounts.get(Cloud.tokens.get(String.valueOf(r.get("token"))));
                    }
                    if (account == null) { json(r.ex, fail(9003, "Please sign in again")); return; }
                    json(r.ex, ok("object", map("id", account.get("id"), "cloudId", account.get("id"), "loginname", account.get("loginname"),
                            "nickname", account.get("nickName"), "lastToken", r.get("token"), "vs", false)));
                    return;
                }
            }
            notFound(r);
        }
    }

    // ---------------------------------------------------------------- the app market

    static class Market {
        static List<Map<String, Object>> apps;
        static final Map<String, Integer> downloads = new HashMap<>();

        @SuppressWarnings("unchecked")
        static synchronized List<Map<String, Object>> apps() throws IOException {
            if (apps == null) apps = (List<Map<String, Object>>) readJson("market/apps.json");
            return apps;
        }

        /** An app as the market's lists read it (DMMarketApkInfo2). */
        static Map<String, Object> shown(Map<String, Object> a) throws IOException {
            Path file = data.resolve("market/apk").resolve((String) a.get("file"));
            return map("id", a.get("id"), "name", a.get("name"), "size", Files.size(file), "versioncode", a.get("versioncode"),
                    "versionname", a.get("versionname"), "pname", a.get("pname"),
                    "downloadcount", ((Number) a.get("downloadcount")).intValue() + downloads.getOrDefault((String) a.get("pname"), 0),
                    "updatedate", a.get("updatedate"), "introduction", a.get("introduction"), "author", a.get("author"),
                    "filePath", "/market/apk/" + a.get("file"));
        }

        static Map<String, Object> byId(int id) throws IOException {
            for (Map<String, Object> a : apps()) if (((Number) a.get("id")).intValue() == id) return a;
            return null;
        }

        static Map<String, Object> byPackage(String pname) throws IOException {
            for (Map<String, Object> a : apps()) if (a.get("pname").equals(pname)) return a;
            return null;
        }

        static void handle(Req r, String p) throws IOException {
            if (p.startsWith("/market/apk/")) {
                Path file = data.resolve("market/apk").resolve(p.substring("/market/apk/".length()).replace("/", "")).normalize();
                if (!Files.isRegularFile(file)) { notFound(r); return; }
                synchronized (Market.class) {
                    for (Map<String, Object> a : apps()) if (file.getFileName().toString().equals(a.get("file"))) downloads.merge((String) a.get("pname"), 1, Integer::sum);
                }
                r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
                send(r.ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
                return;
            }
            switch (p) {
                case "/market/categoryko.do": {
                    int id = r.getInt("id", 0);
                    List<Object> content = new ArrayList<>();
                    if (id == 0) {
                        for (Object o : (List<?>) readJson("market/categories.json")) {
                            Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
                            List<Object> details = new ArrayList<>();
                            for (Map<String, Object> a : appsIn(((Number) c.get("id")).intValue())) details.add(map("pname", a.get("pname"), "versioncode", a.get("versioncode")));
                            c.put("count", details.size());
                            c.put("details", details);
                            content.add(c);
                        }
                    } else {
                        for (Map<String, Object> a : appsIn(id)) content.add(shown(a));
                    }
                    json(r.ex, map("content_type", id == 0 ? 0 : 1, "content", content));
                    return;
                }
                case "/market/lastupdateko.do": {
                    List<Map<String, Object>> latest = new ArrayList<>(apps());
                    latest.sort((a, b) -> Long.compare(((Number) b.get("updatedate")).longValue(), ((Number) a.get("updatedate")).longValue()));
                    List<Object> content = new ArrayList<>();
                    for (Map<String, Object> a : latest) content.add(shown(a));
                    json(r.ex, map("content_type", 1, "content", content));
                    return;
                }
                case "/market/search.do": {
                    String key = String.valueOf(r.get("key")).toLowerCase();
                    List<Object> found = new ArrayList<>();
                    for (Map<String, Object> a : apps()) {
                        if (!key.isEmpty() && (String.valueOf(a.get("name")).toLowerCase().contains(key) || String.valueOf(a.get("pname")).toLowerCase().contains(key)
                                || String.valueOf(a.get("introduction")).toLowerCase().contains(key))) found.add(shown(a));
                    }
                    json(r.ex, map("apkfiles", found, "textfiles", List.of(), "musicfiles", List.of()));
                    return;
                }
                case "/market/getpathbyids.do": {
                    Map<String, Object> a = r.getInt("tid", 1) == 1 ? byId(r.getInt("id", -1)) : null;
                    json(r.ex, a == null ? map("success", false) : map("success", true, "path", "/market/apk/" + a.get("file")));
                    return;
                }
                case "/market/apkHistory.do": {
                    Map<String, Object> a = byPackage(r.get("packageName"));
                    json(r.ex, a == null || a.get("history") == null ? List.of() : a.get("history"));
                    return;
                }
                case "/market/apkNote.do": {
                    Map<String, Object> a = byPackage(r.get("packageName"));
                    json(r.ex, a == null || a.get("notes") == null ? List.of() : a.get("notes"));
                    return;
                }
                case "/market/getfullurl.do":
                case "/MarketSite/getfullurl.do": {
                    Map<String, Object> a = byPackage(r.get("package"));
                    if (a == null) { json(r.ex, map("success", false)); return; }
                    byte[] apk = Files.readAllBytes(data.resolve("market/apk").resolve((String) a.get("file")));
                    json(r.ex, map("success", true, "mirror", r.base() + "/market/apk/", "filePath", a.get("file"), "name", a.get("name"),
                            "versionname", a.get("versionname"), "versioncode", a.get("versioncode"), "size", (long) apk.length, "fileMD5", md5(apk)));
                    return;
                }
            }
            notFound(r);
        }

        /** The apps of a category; category 2 is the version history, which holds every app. */
        static List<Map<String, Object>> appsIn(int category) throws IOException {
            List<Map<String, Object>> in = new ArrayList<>();
            for (Map<String, Object> a : apps()) if (category == 2 || ((Number) a.get("category")).intValue() == category) in.add(a);
            return in;
        }
    }

    // ---------------------------------------------------------------- the sound-theme store

    static class Themes {
        static void handle(Req r, String p) throws IOException {
            if (p.equals("/live/third/queryappsoundthemelist.do")) {
                List<Object> items = new ArrayList<>();
                for (Object o : (List<?>) readJson("themes/themes.json")) {
                    Map<String, Object> t = new LinkedHashMap<>((Map<String, Object>) o);
                    String dir = (String) t.remove("dir");
                    t.put("size", themeZip(dir).length);
                    t.put("url", r.base() + "/live/third/theme/" + URLEncoder.encode(dir, StandardCharsets.UTF_8) + ".zip");
                    items.add(t);
                }
                json(r.ex, page(r, items));
                return;
            }
            if (p.startsWith("/live/third/theme/") && p.endsWith(".zip")) {
                String dir = p.substring("/live/third/theme/".length(), p.length() - 4).replace("/", "");
                if (Files.isDirectory(data.resolve("themes").resolve(dir))) {
                    send(r.ex, 200, "application/zip", themeZip(dir));
                    return;
                }
            }
            notFound(r);
        }

        /** A theme's sound files, zipped as the app loads a theme. */
        static byte[] themeZip(String dir) throws IOException {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            try (var files = Files.list(data.resolve("themes").resolve(dir))) {
                for (Path f : (Iterable<Path>) files.sorted()::iterator) entries.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
            return zip(entries);
        }
    }

    // ---------------------------------------------------------------- app-UI translation packs

    static class Translation {
        static void handle(Req r, String p) throws IOException {
            Path dir = data.resolve("apptranslate");
            if (p.equals("/traslatevc")) {
                text(r.ex, "text/plain", Files.readString(dir.resolve("traslatevc")).trim());
                return;
            }
            if (p.endsWith("/traslatedata.zip")) {
                // the list of packs, the same for every language, with each pack's full address
                Map<String, Object> list = new LinkedHashMap<>((Map<String, Object>) readJson("apptranslate/traslatedata.json"));
                List<Object> items = new ArrayList<>();
                for (Object o : (List<?>) list.get("appItems")) {
                    Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
                    item.put("url", r.base() + "/apptranslationInternational/packs/" + item.get("packageName") + ".zip");
                    items.add(item);
                }
                list.put("appItems", items);
                send(r.ex, 200, "application/zip", zip(Map.of("traslatedata.json", Json.write(list).getBytes(StandardCharsets.UTF_8))));
                return;
            }
            if (p.startsWith("/packs/") && p.endsWith(".zip")) {
                Path pack = dir.resolve("packs").resolve(p.substring(7, p.length() - 4).replace("/", "") + ".json");
                if (Files.isRegularFile(pack)) {
                    send(r.ex, 200, "application/zip", zip(Map.of(pack.getFileName().toString(), Files.readAllBytes(pack))));
                    return;
                }
            }
            notFound(r);
        }
    }

    // ---------------------------------------------------------------- language model and transcription (stand-in)

    static class Model {
        static void handle(Req r, String p) throws IOException {
            // Neither this route nor the transcription one checks an Authorization header or API
            // key, which the real API requires before it answers.
            if (p.equals("/v1/chat/completions")) {
                Map<?, ?> request = (Map<?, ?>) Json.parse(new String(r.body, StandardCharsets.UTF_8));
                // Unlike the chat completions API these routes follow, only the last user message
                // whose content is a plain string is read, so a message sent as an array of
                // content parts is passed over. Model, temperature and every other option have no
                // effect on the answer.
                String asked = "";
                for (Object o : (List<?>) request.get("messages")) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    if ("user".equals(m.get("role")) && m.get("content") instanceof String) asked = (String) m.get("content");
                }
                String answer = answer(asked);
                log("  language-model stand-in answers: " + answer);
                if (Boolean.TRUE.equals(request.get("stream"))) {
                    // The whole event stream is built first and sent as one response with its
                    // length set, so a client gets every chunk at once, where the real API sends
                    // each chunk as it is made. The answer is cut after each space, so "You asked:
                    // hi" comes as "You ", "asked: " and "hi". No chunk carries the assistant
                    // role, a created time or a model, as the real chunks do.
                    StringBuilder events = new StringBuilder();
                    for (String piece : answer.split("(?<= )")) {
                        events.append("data: ").append(Json.write(map("id", "standin", "object", "chat.completion.chunk",
                                "choices", List.of(map("index", 0, "delta", map("content", piece)))))).append("\n\n");
                    }
                    events.append("data: ").append(Json.write(map("id", "standin", "object", "chat.completion.chunk",
                            "choices", List.of(map("index", 0, "delta", map(), "finish_reason", "stop"))))).append("\n\ndata: [DONE]\n\n");
                    text(r.ex, "text/event-stream", events.toString());
                } else {
                    // No usage block with token counts is sent, unlike the real API. Created is in
                    // seconds as there, and model only echoes the request, so it is null when the
                    // request names none.
                    json(r.ex, map("id", "standin", "object", "chat.completion", "created", System.currentTimeMillis() / 1000, "model", request.get("model"),
                            "choices", List.of(map("index", 0, "message", map("role", "assistant", "content", answer), "finish_reason", "stop"))));
                }
                return;
            }
            if (p.equals("/v1/audio/transcriptions")) {
                // Unlike the real transcription endpoint, the audio is never read beyond its
                // length. Every request, even one without a file, gets the same sentence, and
                // always as JSON, whatever response_format, language or model asks for.
                byte[] audio = r.files.get("file");
                String answer = "Stand-in transcription: no recogniser is behind this server. It got " + (audio == null ? 0 : audio.length) + " bytes of audio.";
                log("  transcription stand-in answers: " + answer);
                json(r.ex, map("text", answer));
                return;
            }
            notFound(r);
        }

        /** The stand-in's answer: it says what it is and repeats the last line it was asked. */
        static String answer(String asked) {
            String[] lines = asked.trim().split("\n");
            String last = lines[lines.length - 1].trim();
            if (last.length() > 120) last = last.substring(0, 120) + "…";
            return "Stand-in language model: no model is behind this server. You asked: " + last;
        }
    }

    // ---------------------------------------------------------------- everything else

    static class Misc {
        static final List<String> crashes = new ArrayList<>();

        static void handle(Req r, String p) throws IOException {
            switch (p) {
                case "/w/rest/zone/select/dong.do": {
                    // region lists: the wide areas, a wide area's cities, a city's districts
                    List<?> level = (List<?>) readJson("cloud/regions.json");
                    String type = String.valueOf(r.get("type"));
                    if (!type.equals("WIDE")) level = children(level, r.get("wideCode"));
                    if (type.equals("DONG")) level = children(level, r.get("cityCode"));
                    List<Object> out = new ArrayList<>();
                    for (Object o : level) out.add(map("shortName", ((Map<?, ?>) o).get("shortName"), "code", ((Map<?, ?>) o).get("code")));
                    json(r.ex, out);
                    return;
                }
                case "/attachwithocr":
                    log("  image-description stand-in");
                    json(r.ex, map("result", "Stand-in image description: a picture."));
                    return;
                case "/search": {
                    String q = String.valueOf(r.get("q"));
                    text(r.ex, "text/html", "<html><head><title>" + html(q) + "</title></head><body><h1>Stand-in search</h1><p>"
                            + "The stand-in search server has no index. It was asked for: " + html(q) + ".</p></body></html>");
                    return;
                }
                case "/data/2.5/weather":
                    // Unlike the weather API these paths follow, every place gets the same clear
                    // sky at 20 degrees with coordinates 0,0, and no appid is checked. units and
                    // lang are ignored, so a caller that leaves out units, which the real service
                    // answers in kelvin, still gets these numbers. An unknown city gets no 404,
                    // and name is null when the place is given by id or coordinates rather than q.
                    // The sys, wind and clouds blocks of the real answer are not sent.
                    json(r.ex, map("coord", map("lon", 0, "lat", 0), "weather", List.of(map("id", 800, "main", "Clear", "description", "clear sky (stand-in)", "icon", "01d")),
                            "main", map("temp", 20.0, "feels_like", 20.0, "temp_min", 15.0, "temp_max", 24.0, "pressure", 1013, "humidity", 50),
                            "dt", System.currentTimeMillis() / 1000, "name", r.get("q"), "cod", 200));
                    return;
                case "/data/2.5/forecast/daily": {
                    // Days start at the present second and step 86400 seconds apart. Only min and
                    // max change, in a three-day cycle: day i = 4 has min 15.0 - 1 = 14.0 and max
                    // 24.0 + 1 = 25.0. cnt is not capped at 16 as in the real API, so a cnt of 30
                    // gives 30 days, and a cnt of 0 or less gives an empty list. The city holds
                    // only the name, where the real answer also gives its id, coordinates and
                    // country, and each day lacks pressure, humidity and the other real fields.
                    List<Object> days = new ArrayList<>();
                    long day = System.currentTimeMillis() / 1000;
                    for (int i = 0; i < r.getInt("cnt", 7); i++, day += 86400) {
                        days.add(map("dt", day, "temp", map("day", 20.0, "min", 15.0 - i % 3, "max", 24.0 + i % 3, "night", 14.0, "eve", 18.0, "morn", 16.0),
                                "weather", List.of(map("id", 801, "main", "Clouds", "description", "a few clouds (stand-in)", "icon", "02d"))));
                    }
                    json(r.ex, map("city", map("name", r.get("q")), "cod", "200", "cnt", days.size(), "list", days));
                    return;
                }
                case "/openapi/api":
                    json(r.ex, map("code", 100000, "text", "Stand-in chat robot. You said: " + r.get("info")));
                    return;
                case "/api/apps.do":
                    // the apps granted touch-exploration switching: none here
                    json(r.ex, page(r, List.of()));
                    return;
                case "/ManagementSite/api/auth/queryDeviceName.do":
                    json(r.ex, map("code", 404, "result", "Unknown model"));
                    return;
                case "/upgrade/qa/version.json":
                    // the voice screen's tips and questions: no newer version than the app's own
                    json(r.ex, map("tips_version", 1, "qa_ersion", 1));
                    return;
                case "/GestureIntro/GestureIntro.json":
                    text(r.ex, "application/json", Files.readString(data.resolve("gestures.json")));
                    return;
                case "/privacy/screenreader.html":
                    text(r.ex, "text/html", Files.readString(data.resolve("privacy.html")));
                    return;
                case "/":
                    text(r.ex, "text/html", "<html><body><p>Stand-in servers for local runs.</p></body></html>");
                    return;
                case "/crash":
                    synchronized (crashes) {
                        crashes.add(r.get("stacktrace"));
                    }
                    log("  crash report from " + r.get("package_name") + " " + r.get("package_version") + ":\n" + r.get("stacktrace"));
                    text(r.ex, "text/plain", "OK");
                    return;
            }
            notFound(r);
        }

        static List<?> children(List<?> level, String code) {
            for (Object o : level) {
                Map<?, ?> m = (Map<?, ?>) o;
                if (String.valueOf(m.get("code")).equals(code)) return (List<?>) m.get("children");
            }
            return List.of();
        }

        static String html(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    // ---------------------------------------------------------------- a small JSON reader and writer

    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = (String) value();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            long l = Long.parseLong(n);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + (i - 1));
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) sb.append("null");
            else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else {
                String s = v.toString();
                sb.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c == '\r') sb.append("\\r");
                    else if (c == '\t') sb.append("\\t");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
