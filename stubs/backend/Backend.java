// Stand-in for the app's HTTP account backend and its SMS gateway: run `java stubs/backend/Backend.java [port] [dataDir] [options]`.
/*
 * Binds 127.0.0.1 only (port 0 picks a free one; the first stdout line names the URL). State lives in
 * memory and in dataDir/state.json (default dataDir: target/backend-data); uploads, the APK and the
 * logo in dataDir/files. The SMS gateway is a stand-in: each code it would text goes to stdout
 * ("[sms] ...") and to GET /stub/sms.
 * Options: --version-code N, --version-name S, --force (forced update), --desc TEXT, --appid ID,
 *          --app-name NAME, --apk FILE (served instead of a generated placeholder file).
 *
 * Requests: a JSON body (form or query fields are read too); the header access_token carries the
 * token. Paths with a token need a live login; "a|b" means either name is read.
 *   POST /gateway/user/user/login                               phone|username, password
 *   POST /gateway/user/edu/cloud/v3/send/register/sms/captcha   phone|username
 *   POST /gateway/user/edu/cloud/v3/register/user/by/phoneNumber phone|username, password, code|captcha|vcode
 *   POST /gateway/user/user/hero/phone/isUse                    phone|username
 *   POST /gateway/user/user/hero/check/registerCode             phone|username, code|captcha|vcode
 *   GET  /gateway/user/user/getForgetPassCode/{phone}
 *   POST /gateway/user/user/check/forgetPasswordCode            phone|username, code|captcha|vcode
 *   POST /gateway/user/user/app/forgetPassUpdate                phone|username, password, code|captcha|vcode
 *   POST /gateway/user/user/updatePassword            token     password|newPassword, oldPassword|oldPwd
 *   POST /gateway/user/user/modify/user               token     name, headPath|headUrl, phone (after checkRegisterCode)
 *   POST /gateway/user/user/scanQrCode                token     qrCode|code|clientId
 *   POST /gateway/user/edu/cloud/get/account/by/userId token    userId (optional)
 *   POST /gateway/basic/userAgreement/hero/userAgreement        query pfid, type
 *   POST /gateway/basic/userAgreement/hero/privacyAgreement     query pfid, type
 *   GET  /classroom/v1/appmanager/getupdate                     query appid
 *   POST /gateway/basic/feedbackManage/addFeedback    token     content, type, contact
 *   POST /gateway/basic/feedbackManage/hero/addFeedback         content, type, contact
 *   POST /gateway/user/edu/cloud/v3/send/logout/sms/captcha token phone|username
 *   POST /gateway/user/edu/cloud/v3/logout/user       token     phone|username, code|captcha|vcode (deletes the account)
 *   POST /gateway/basic/upload/hero/file                        multipart part "file"
 * Replies: {"code":"200","msg":"success","data":...}, or an error code with a message; paths in
 * replies (headPath, accessUrl) start with "/" and are served under GET /files/.
 * For tests: GET /stub/sms?phone=, GET|POST /stub/version?code=&name=&force=&desc=,
 *            GET /stub/feedback, GET /stub/pc?code=
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * main reads the options, loads state.json into the shared state map, fills in the version
 * defaults and writes the logo and APK, then hands every request to handle. handle turns away
 * callers that are not on loopback and parses a Req; then, holding a lock on Backend.class, it
 * runs route and rewrites state.json after each JSON reply, so requests on the eight pool threads
 * never change state at once. Handlers throw Fail, which becomes a {code, msg, data:null} reply,
 * while Raw carries files, pages and 404s. SMS codes are keyed purpose:phone and tokens map to
 * user uuids; a deleted account stays in users with its deleted flag set.
 */
public class Backend {
    static final long CODE_TTL = 10 * 60 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();
    static File dataDir, filesDir, apkSource;
    static Map<String, Object> state;

    /** An error reply: its code and message. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /** A reply that is not JSON. */
    static class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** One request: path, query, body fields, token. */
    static class Req {
        final HttpExchange ex; final String path, method, token; final Map<String, String> query;
        final Map<String, Object> body = new HashMap<>(); byte[] raw;
        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            method = ex.getRequestMethod();
            token = ex.getRequestHeaders().getFirst("access_token");
            query = form(ex.getRequestURI().getRawQuery());
            raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) return;
            if (text.startsWith("{")) body.putAll(asMap(Json.parse(text)));
            else body.putAll(form(text));
        }
        String opt(String... names) {
            for (String n : names) {
                Object v = body.containsKey(n) ? body.get(n) : query.get(n);
                if (v != null && !v.toString().trim().isEmpty()) return v.toString().trim();
            }
            return null;
        }
        String need(String... names) {
            String v = opt(names);
            if (v == null) throw new Fail("400", "缺少参数" + names[0]);
            return v;
        }
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
            return "http://" + host;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8090;
        dataDir = new File("target/backend-data");
        Map<String, Object> opts = new HashMap<>();
        List<String> pos = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--version-code": opts.put("code", Long.parseLong(args[++i])); break;
                case "--version-name": opts.put("name", args[++i]); break;
                case "--force": opts.put("force", 1L); break;
                case "--desc": opts.put("desc", args[++i]); break;
                case "--appid": opts.put("appid", args[++i]); break;
                case "--app-name": opts.put("appName", args[++i]); break;
                case "--apk": apkSource = new File(args[++i]); break;
                default: pos.add(args[i]);
            }
        }
        if (pos.size() > 0) port = Integer.parseInt(pos.get(0));
        if (pos.size() > 1) dataDir = new File(pos.get(1));
        filesDir = new File(dataDir, "files");
        filesDir.mkdirs();
        File stateFile = new File(dataDir, "state.json");
        state = stateFile.exists() ? asMap(Json.parse(Files.readString(stateFile.toPath()))) : new LinkedHashMap<>();
        for (String k : new String[]{"users", "feedback"}) state.putIfAbsent(k, new ArrayList<>());
        for (String k : new String[]{"codes", "tokens", "pc", "version"}) state.putIfAbsent(k, new LinkedHashMap<>());
        Map<String, Object> v = map("version");
        v.putIfAbsent("appid", "org.wx.share");
        v.putIfAbsent("appName", "无线投屏");
        v.putIfAbsent("code", 1L);
        v.putIfAbsent("name", "1.0.0");
        v.putIfAbsent("force", 0L);
        v.putIfAbsent("desc", "修复已知问题");
        v.putAll(opts);
        makeFiles();
        save();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend listening on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) {
        try {
            Object reply;
            if (!ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
                reply = new Raw(403, "text/plain", new byte[0]);
            } else {
                Req r;
                try {
                    r = new Req(ex);
                } catch (RuntimeException e) {
                    r = null;
                }
                synchronized (Backend.class) {
                    try {
                        reply = r == null ? fail("400", "请求格式错误") : route(r);
                    } catch (Fail f) {
                        reply = fail(f.code, f.getMessage());
                    }
                    if (!(reply instanceof Raw)) save();
                }
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> "
                        + (reply instanceof Raw ? ((Raw) reply).status : ((Map<?, ?>) reply).get("code")));
            }
            Raw out = reply instanceof Raw ? (Raw) reply
                    : new Raw(200, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", out.type);
            boolean head = ex.getRequestMethod().equals("HEAD");
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.body.length));
            ex.sendResponseHeaders(out.status, head || out.body.length == 0 ? -1 : out.body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Object route(Req r) throws IOException {
        String p = r.path;
        switch (p) {
            case "/gateway/user/user/login": return login(r);
            case "/gateway/user/edu/cloud/v3/send/register/sms/captcha": return sendCode("register", phone(r));
            case "/gateway/user/edu/cloud/v3/register/user/by/phoneNumber": return register(r);
            case "/gateway/user/user/hero/phone/isUse": return ok(live(phone(r)) != null ? "1" : "0");
            case "/gateway/user/user/hero/check/registerCode": checkCode("register", phone(r), code(r), false); return ok(null);
            case "/gateway/user/user/check/forgetPasswordCode": checkCode("forget", phone(r), code(r), false); return ok(null);
            case "/gateway/user/user/app/forgetPassUpdate": return forgetPassUpdate(r);
            case "/gateway/user/user/updatePassword": return updatePassword(r);
            case "/gateway/user/user/modify/user": return modifyUser(r);
            case "/gateway/user/user/scanQrCode": return scanQrCode(r);
            case "/gateway/user/edu/cloud/get/account/by/userId": return account(r);
            case "/gateway/basic/userAgreement/hero/userAgreement": return ok(r.base() + "/agreement/user.html?pfid=" + r.need("pfid"));
            case "/gateway/basic/userAgreement/hero/privacyAgreement": return ok(r.base() + "/agreement/privacy.html?pfid=" + r.need("pfid"));
            case "/classroom/v1/appmanager/getupdate": return getUpdate(r);
            case "/gateway/basic/feedbackManage/addFeedback": return feedback(r, user(r));
            case "/gateway/basic/feedbackManage/hero/addFeedback": return feedback(r, null);
            case "/gateway/user/edu/cloud/v3/send/logout/sms/captcha": return sendCode("logout", ownPhone(r, user(r)));
            case "/gateway/user/edu/cloud/v3/logout/user": return deleteUser(r);
            case "/gateway/basic/upload/hero/file": return upload(r);
            case "/stub/sms": return stubSms(r);
            case "/stub/version": return stubVersion(r);
            case "/stub/feedback": return ok(state.get("feedback"));
            case "/stub/pc": return ok(found(map("pc").get(r.need("code")), "二维码未登录"));
        }
        if (p.startsWith("/gateway/user/user/getForgetPassCode/")) {
            String phone = checkPhone(p.substring(p.lastIndexOf('/') + 1));
            found(live(phone), "账号不存在");
            return sendCode("forget", phone);
        }
        if (p.startsWith("/files/")) {
            String name = p.substring(7);
            File f = new File(filesDir, name);
            if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !f.isFile()) return new Raw(404, "text/plain", new byte[0]);
            return new Raw(200, mime(name), Files.readAllBytes(f.toPath()));
        }
        if (p.equals("/agreement/user.html") || p.equals("/agreement/privacy.html")) {
            String title = p.contains("user") ? "用户协议" : "隐私政策";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + map("version").get("appName") + "的" + title + "。</p></body></html>";
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(404, "text/plain", new byte[0]);
    }

    // ---- accounts

    static Object login(Req r) {
        String phone = r.need("phone", "username", "account"), pwd = r.need("password");
        Map<String, Object> u = live(phone);
        if (u == null) {
            boolean deleted = users().stream().anyMatch(x -> phone.equals(x.get("phone")));
            throw new Fail("404", deleted ? "账号已注销" : "账号不存在");
        }
        if (!hash(u, pwd).equals(u.get("password"))) throw new Fail("400", "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        map("tokens").put(token, u.get("uuid"));
        return ok(obj("app_token", token, "user", view(u)));
    }

    static Object register(Req r) {
        String phone = phone(r), pwd = password(r);
        if (live(phone) != null) throw new Fail("409", "数据已存在");
        checkCode("register", phone, code(r), true);
        Map<String, Object> u = obj("uuid", UUID.randomUUID().toString().replace("-", ""), "phone", phone, "name", "",
                "headPath", "", "roleId", 1L, "roleLevel", "3", "isAdmin", "0", "deleted", false);
        u.put("password", hash(u, pwd));
        users().add(u);
        return ok(view(u));
    }

    static Object forgetPassUpdate(Req r) {
        String phone = phone(r), pwd = password(r);
        Map<String, Object> u = found(live(phone), "账号不存在");
        checkCode("forget", phone, code(r), true);
        u.put("password", hash(u, pwd));
        return ok(null);
    }

    static Object updatePassword(Req r) {
        Map<String, Object> u = user(r);
        String pwd = password(r), old = r.need("oldPassword", "oldPwd");
        if (!hash(u, old).equals(u.get("password"))) throw new Fail("400", "原密码错误");
        u.put("password", hash(u, pwd));
        return ok(null);
    }

    static Object modifyUser(Req r) {
        Map<String, Object> u = user(r);
        String name = r.opt("name", "nickName"), head = r.opt("headPath", "headUrl"), phone = r.opt("phone");
        if (head != null && !(head.startsWith("/files/") && new File(filesDir, head.substring(7)).isFile())) {
            throw new Fail("404", "头像文件不存在");
        }
        if (phone != null && !phone.equals(u.get("phone"))) {
            checkPhone(phone);
            if (live(phone) != null) throw new Fail("409", "数据已存在");
            String code = r.opt("code", "captcha", "vcode");
            if (code != null) {
                checkCode("register", phone, code, true);
            } else {
                Map<String, Object> c = asMap(map("codes").get("register:" + phone));
                if (c == null || !Boolean.TRUE.equals(c.get("verified"))) throw new Fail("400", "验证码错误");
                map("codes").remove("register:" + phone);
            }
            u.put("phone", phone);
        }
        if (name != null) u.put("name", name);
        if (head != null) u.put("headPath", head);
        return ok(view(u));
    }

    static Object account(Req r) {
        Map<String, Object> u = user(r);
        String id = r.opt("userId", "uuid");
        if (id != null && !id.equals(u.get("uuid"))) {
            u = found(users().stream().filter(x -> id.equals(x.get("uuid")) && !isDeleted(x)).findFirst().orElse(null), "账号不存在");
        }
        Map<String, Object> d = view(u);
        d.put("userId", u.get("uuid"));
        d.put("roleLevel", u.get("roleLevel"));
        d.put("isAdmin", u.get("isAdmin"));
        return ok(d);
    }

    static Object deleteUser(Req r) {
        Map<String, Object> u = user(r);
        String phone = ownPhone(r, u);
        checkCode("logout", phone, code(r), true);
        u.put("deleted", true);
        map("tokens").values().removeIf(id -> id.equals(u.get("uuid")));
        return ok(null);
    }

    static Object scanQrCode(Req r) {
        Map<String, Object> u = user(r);
        String code = r.need("qrCode", "code", "clientId");
        if (!code.startsWith("client_") || code.length() != 39) throw new Fail("400", "二维码无效");
        map("pc").put(code, obj("uuid", u.get("uuid"), "phone", u.get("phone"), "time", System.currentTimeMillis()));
        return ok(null);
    }

    static Object feedback(Req r, Map<String, Object> u) {
        String content = r.need("content");
        String type = r.opt("type");
        list("feedback").add(obj("uuid", u == null ? null : u.get("uuid"), "content", content,
                "type", type == null ? 1L : Long.parseLong(type), "contact", r.opt("contact", "phone"), "time", System.currentTimeMillis()));
        return ok(null);
    }

    static Object upload(Req r) throws IOException {
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) throw new Fail("400", "未选择文件");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf("\r\n" + boundary, at + boundary.length());
            int head = body.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = body.substring(at, head);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*[; ]name=\"file\".*")) {
                String fname = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                if (fname.equals(headers)) fname = "file";
                fname = URLDecoder.decode(fname, StandardCharsets.UTF_8);
                String ext = fname.contains(".") ? fname.substring(fname.lastIndexOf('.') + 1).toLowerCase() : "bin";
                if (!ext.matches("[a-z0-9]{1,5}")) ext = "bin";
                byte[] data = Arrays.copyOfRange(r.raw, head + 4, next);
                if (data.length == 0) throw new Fail("400", "文件为空");
                String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
                Files.write(new File(filesDir, name).toPath(), data);
                return ok(obj("accessUrl", "/files/" + name, "fileName", fname, "fileSize", (long) data.length));
            }
            at = next + 2;
        }
        throw new Fail("400", "未选择文件");
    }

    // ---- the app's version and its APK

    static Object getUpdate(Req r) {
        Map<String, Object> v = map("version");
        if (!r.need("appid").equals(v.get("appid"))) throw new Fail("404", "应用不存在");
        File apk = apkFile();
        return ok(obj("has_update", true, "update_info", obj(
                "app_name", v.get("appName"), "app_version", v.get("name"), "app_version_code", v.get("code"),
                "app_force_update", v.get("force"), "app_update_desc", v.get("desc"),
                "app_url", r.base() + "/files/" + apk.getName(), "app_size", apk.length(),
                "app_logo", r.base() + "/files/logo.png")));
    }

    static Object stubVersion(Req r) throws IOException {
        Map<String, Object> v = map("version");
        if (r.method.equals("POST")) {
            if (r.opt("code") != null) v.put("code", Long.parseLong(r.opt("code")));
            if (r.opt("name") != null) v.put("name", r.opt("name"));
            if (r.opt("force") != null) v.put("force", Long.parseLong(r.opt("force")));
            if (r.opt("desc") != null) v.put("desc", r.opt("desc"));
            makeFiles();
        }
        return ok(v);
    }

    static File apkFile() {
        return new File(filesDir, "app-" + String.valueOf(map("version").get("name")).replaceAll("[^A-Za-z0-9._-]", "_") + ".apk");
    }

    /** Writes the logo and the current version's APK: the --apk file, or a small placeholder. */
    static void makeFiles() throws IOException {
        File logo = new File(filesDir, "logo.png");
        if (!logo.exists()) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, 0x2E7DD2);
            ImageIO.write(img, "png", logo);
        }
        File apk = apkFile();
        if (apkSource != null) {
            Files.copy(apkSource.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (!apk.exists()) {
            byte[] data = new byte[64 * 1024];
            new Random(apk.getName().hashCode()).nextBytes(data);
            Files.write(apk.toPath(), data);
        }
    }

    // ---- SMS codes

    static Object sendCode(String purpose, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        map("codes").put(purpose + ":" + phone, obj("phone", phone, "purpose", purpose, "code", code,
                "time", System.currentTimeMillis(), "verified", false));
        System.out.println("[sms] to " + phone + ": " + code + " (" + purpose + ")");
        return ok(null);
    }

    static void checkCode(String purpose, String phone, String code, boolean use) {
        Map<String, Object> c = asMap(map("codes").get(purpose + ":" + phone));
        if (c == null || !code.equals(c.get("code"))) throw new Fail("400", "验证码错误");
        if (System.currentTimeMillis() - ((Number) c.get("time")).longValue() > CODE_TTL) throw new Fail("400", "验证码已过期");
        if (use) map("codes").remove(purpose + ":" + phone);
        else c.put("verified", true);
    }

    static Object stubSms(Req r) {
        String phone = r.need("phone");
        Object last = null;
        for (Object c : map("codes").values()) {
            Map<String, Object> m = asMap(c);
            if (phone.equals(m.get("phone")) && (last == null
                    || ((Number) m.get("time")).longValue() >= ((Number) asMap(last).get("time")).longValue())) last = m;
        }
        return ok(found(last, "没有验证码"));
    }

    // ---- helpers

    static String phone(Req r) { return checkPhone(r.need("phone", "username", "account")); }

    static String code(Req r) { return r.need("code", "captcha", "vcode", "smsCode"); }

    static String password(Req r) {
        String p = r.need("password", "newPassword");
        if (p.length() < 6) throw new Fail("400", "密码不能少于6位");
        return p;
    }

    static String checkPhone(String phone) {
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail("400", "手机号码格式错误");
        return phone;
    }

    static String ownPhone(Req r, Map<String, Object> u) {
        String phone = r.need("phone", "username", "account");
        if (!phone.equals(u.get("phone"))) throw new Fail("400", "手机号码与当前账号不符");
        return phone;
    }

    /** The user of the request's token. */
    static Map<String, Object> user(Req r) {
        Object id = r.token == null ? null : map("tokens").get(r.token);
        for (Map<String, Object> u : users()) if (u.get("uuid").equals(id) && !isDeleted(u)) return u;
        throw new Fail("401", "登录已失效，请重新登录");
    }

    static Map<String, Object> live(String phone) {
        for (Map<String, Object> u : users()) if (phone.equals(u.get("phone")) && !isDeleted(u)) return u;
        return null;
    }

    static boolean isDeleted(Map<String, Object> u) { return Boolean.TRUE.equals(u.get("deleted")); }

    static Map<String, Object> view(Map<String, Object> u) {
        return obj("uuid", u.get("uuid"), "name", u.get("name"), "phone", u.get("phone"),
                "headPath", u.get("headPath"), "roleId", u.get("roleId"));
    }

    static String hash(Map<String, Object> u, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((u.get("uuid") + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T found(T o, String msg) {
        if (o == null) throw new Fail("404", msg);
        return o;
    }

    static Map<String, Object> ok(Object data) { return obj("code", "200", "msg", "success", "data", data); }

    static Map<String, Object> fail(String code, String msg) { return obj("code", code, "msg", msg, "data", null); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) { return (Map<String, Object>) o; }

    static Map<String, Object> map(String key) { return asMap(state.get(key)); }

    @SuppressWarnings("unchecked")
    static List<Object> list(String key) { return (List<Object>) state.get(key); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> users() { return (List<Map<String, Object>>) state.get("users"); }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static void save() {
        try {
            File tmp = new File(dataDir, "state.json.tmp");
            Files.writeString(tmp.toPath(), Json.write(state));
            Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tiny JSON reader and writer: objects, arrays, strings, numbers (long/double), booleans, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object o = j.read();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing text");
            return o;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        char next() { ws(); return s.charAt(i++); }

        Object read() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    Object k = read();
                    if (!(k instanceof String) || next() != ':') throw new IllegalArgumentException("bad object");
                    m.put((String) k, read());
                    c = next();
                    if (c == '}') return m;
                    if (c != ',') throw new IllegalArgumentException("bad object");
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(read());
                    c = next();
                    if (c == ']') return l;
                    if (c != ',') throw new IllegalArgumentException("bad array");
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(i++)) != '"') {
                    if (c != '\\') { b.append(c); continue; }
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(c);
                    }
                }
                return b.toString();
            }
            i--;
            for (Object lit : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + st);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o == null) {
                b.append("null");
            } else if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object x : (Collection<?>) o) {
                    b.append(sep);
                    sep = ",";
                    write(b, x);
                }
                b.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else {
                b.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
