// A stand-in for the app's server, which can't be had. It is written only from what the app
// sends and reads (NetworkClient, AccessTokenInterceptor, app/network/tasks/*, UserAccountModel
// and the UserData, SubscriptionData, NoteWeb and OCRResult models). It keeps everything in
// memory and runs in-process on 127.0.0.1; tests start it and point the app's server setting
// at baseUrl(). Subscriptions answer unpaid unless a test calls setSubscribed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {

    /** Notes an account without a subscription may keep; saveGraph past it answers "upgrade". */
    static final int FREE_NOTE_LIMIT = 10;
    static final int MIN_PASSWORD_LENGTH = 6;
    static final String SAVED_FROM_GRAPH = "Graphing Calculator";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];

    // ---- state (guarded by lock) ----
    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final Map<String, String> idByEmail = new HashMap<>();
    private final Map<String, String> idByGoogle = new HashMap<>();
    private final Map<String, String> idByFacebook = new HashMap<>();
    private final Map<String, String> idByMicrosoft = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Subscriptions set for an email no account has yet; they move to the account that takes it. */
    private final Map<String, Subscription> pendingSubscriptions = new HashMap<>();
    private final Map<String, List<Map<String, String>>> logs = new HashMap<>();
    private final Map<String, Integer> ocrFailuresBySession = new HashMap<>();
    private int tokenGeneration = 0;
    private long nextNoteNumber = 1;

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        random.nextBytes(signingKey);
    }

    // ===================================================================== public API

    /** Starts a server on 127.0.0.1 at a free port. */
    public static StandInServer start() {
        return start(0);
    }

    static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            StandInServer server = new StandInServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not bind", e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gives the account with this email (now or when it is made) an active web subscription, or
     * lets an existing one lapse. Without this call every account is unpaid.
     */
    public void setSubscribed(String email, boolean subscribed) {
        synchronized (lock) {
            String key = emailKey(email);
            Account a = accountByEmail(email);
            long now = System.currentTimeMillis();
            if (subscribed) {
                Subscription s = new Subscription();
                s.date = new Date(now);
                s.through = new Date(now + 30 * DAY_MS);
                s.throughWithGrace = new Date(now + 33 * DAY_MS);
                s.nextBilling = s.through;
                s.source = "Web";
                s.type = "DralaroMonthly";
                if (a != null) {
                    a.subscription = s;
                } else {
                    pendingSubscriptions.put(key, s);
                }
            } else {
                Subscription s = a != null ? a.subscription : pendingSubscriptions.get(key);
                if (s != null) {
                    s.through = new Date(now - DAY_MS);
                    s.throughWithGrace = new Date(now - 1000);
                    s.nextBilling = null;
                }
            }
        }
    }

    /**
     * Puts a note into the notebook of the account with this email, as the app it was saved from
     * (savedFrom: "Solutions", "Practice" or "Graphing Calculator") would; returns its id. Unlike
     * saveGraph it keeps no limit, so a test can give an unpaid account more notes than it may save.
     */
    public String addNote(String email, String savedFrom, String problem, String topic, boolean favorite, String... tags) {
        synchronized (lock) {
            Account a = accountByEmail(email);
            if (a == null) {
                throw new IllegalArgumentException("no account has the email " + email);
            }
            Note note = new Note();
            note.id = String.format(Locale.ROOT, "%08x%016x", nextNoteNumber++, random.nextLong());
            note.savedFrom = savedFrom;
            note.problem = problem;
            note.display = problem;
            note.topic = topic;
            note.favorite = favorite;
            note.tags = new ArrayList<>(java.util.Arrays.asList(tags));
            note.url = "/notes/" + note.id;
            note.date = new Date();
            note.lastChange = note.date;
            a.notes.put(note.id, note);
            return note.id;
        }
    }

    /** One note as the server keeps it, for tests to read. */
    public static final class SavedNote {
        public final String problem;
        public final boolean favorite;
        public final List<String> tags;
        public final String notes;

        SavedNote(Note n) {
            problem = n.problem;
            favorite = n.favorite;
            tags = Collections.unmodifiableList(new ArrayList<>(n.tags));
            notes = n.notes;
        }
    }

    /** The notebook of the account with this email, keyed by problem (empty for an unknown email). */
    public Map<String, SavedNote> notes(String email) {
        synchronized (lock) {
            Account a = accountByEmail(email);
            Map<String, SavedNote> out = new LinkedHashMap<>();
            if (a != null) {
                for (Note n : a.notes.values()) {
                    out.put(n.problem, new SavedNote(n));
                }
            }
            return out;
        }
    }

    /** Every token issued so far expires: the next authenticated call gets 403 and the app refreshes. */
    public void expireTokens() {
        synchronized (lock) {
            tokenGeneration++;
        }
    }

    /** The posts received at /detailedLog, /logCamera or /logCachedPlotDataMobile, in order. */
    public List<Map<String, String>> logs(String path) {
        synchronized (lock) {
            List<Map<String, String>> list = logs.get(path);
            List<Map<String, String>> copy = new ArrayList<>();
            if (list != null) {
                for (Map<String, String> m : list) {
                    copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
                }
            }
            return Collections.unmodifiableList(copy);
        }
    }

    /** Starts a stand-in (optional argument: the port) and prints its URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ===================================================================== model

    private static final class Account {
        String id;
        String email;
        String passwordSalt;
        String passwordHash;
        String firstName = "";
        String lastName = "";
        Date registrationDate;
        String googleId;
        String facebookId;
        String avatarBase64;
        int avatarStockChoice = -1;
        Set<String> dismissedNotifications = new LinkedHashSet<>();
        int numDecimalDisplay = 5;
        String steps = "showSteps";
        Subscription subscription;
        boolean disabled;
        final Map<String, Note> notes = new LinkedHashMap<>();

        boolean hasPassword() {
            return passwordHash != null;
        }
    }

    private static final class Note {
        String id;
        String display;
        String question;
        String url;
        List<String> tags = new ArrayList<>();
        String topic;
        boolean favorite;
        String savedFrom;
        Date date;
        String problem;
        String notes;
        JsonObject graph;
        Date lastChange;
    }

    private static final class Subscription {
        Date date;
        Date nextBilling;
        boolean paused;
        String source;
        String type;
        Date through;
        Date throughWithGrace;

        boolean active() {
            return throughWithGrace != null && new Date().before(throughWithGrace);
        }
    }

    private static final class Token {
        String id;
        String accountId; // null: an anonymous app token from /api/mobile/token
        String sessionId;
        int generation;
        boolean revoked;
    }

    private static final class Session {
        String id;
        String accountId;
    }

    /** One request as read off the wire. */
    private static final class Req {
        String method;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        String contentType;
        byte[] body;
        Session session;
        boolean newSession;
        Token token;
        Account account;

        /** A form field, else a query parameter. */
        String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        Map<String, String> allParams() {
            Map<String, String> m = new LinkedHashMap<>(query);
            m.putAll(form);
            return m;
        }
    }

    private static final class Reply {
        final int status;
        final String body;
        final String contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, e.toString(), "application/json; charset=utf-8");
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, e.toString(), "application/json; charset=utf-8");
        }

        static Reply text(int status, String s) {
            return new Reply(status, s, "text/plain; charset=utf-8");
        }
    }

    // ===================================================================== transport

    private void handle(HttpExchange ex) {
        try {
            Req r = read(ex);
            Reply reply;
            synchronized (lock) {
                attachSession(r);
                reply = route(r);
            }
            send(ex, r, reply);
        } catch (Throwable t) {
            try {
                byte[] b = ("stand-in error: " + t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                // NetworkClient joins cookies with ";" and URL-encodes each value.
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    r.cookies.put(pair.substring(0, eq).trim(), decode(pair.substring(eq + 1).trim()));
                }
            }
        }
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void send(HttpExchange ex, Req r, Reply reply) throws IOException {
        if (r.newSession) {
            // NetworkClient.parseSessionCookie needs a ';' after the value.
            ex.getResponseHeaders().add("Set-Cookie", "PLAY_SESSION=" + r.session.id + "; Path=/; HttpOnly");
        }
        byte[] b = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    private void attachSession(Req r) {
        String sid = r.cookies.get("PLAY_SESSION");
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            s = new Session();
            s.id = randomHex(16);
            sessions.put(s.id, s);
            r.newSession = true;
        }
        r.session = s;
    }

    // ===================================================================== routing

    private enum Auth { NONE, TOKEN, ACCOUNT }

    private Reply route(Req r) {
        String p = r.path;
        Auth auth;
        switch (p) {
            case "/mobileLogin": case "/mobileSignup": case "/googleMobileAuth": case "/mobileFacebookAuth":
            case "/microsoftMobileAuth2": case "/resetRequest": case "/logout": case "/refresh":
            case "/api/mobile/token": case "/detailedLog": case "/logCamera": case "/logCachedPlotDataMobile":
            case "/api/getLatex":
                auth = Auth.NONE;
                break;
            case "/pub_api/graph/plottingInfo": case "/pub_api/solution": case "/api/notebook/saveGraph":
                auth = Auth.TOKEN;
                break;
            case "/api/user/info": case "/api/user/updateUserField": case "/api/user/changePassword":
            case "/api/user/updateEmail": case "/api/user/updateUserAvatar": case "/api/user/unsubscribe":
            case "/api/user/clearPractice": case "/api/user/disableAccount": case "/api/user/dismissNotification":
            case "/api/notebookEntriesForMobileAll": case "/api/notebook/updateNoteFavorite":
            case "/api/notebook/setNoteTags": case "/api/notebook/updateNoteNotes": case "/api/notebook/deleteNotes":
            case "/api/notebook/clearNotes":
                auth = Auth.ACCOUNT;
                break;
            default:
                return Reply.json(404, alert("No such endpoint: " + p));
        }
        if (auth != Auth.NONE) {
            // The app sends its jwt as the sy.token cookie; a missing, unknown, revoked or expired
            // one gets 403, on which the app posts /refresh or /api/mobile/token and retries.
            Token t = validToken(r.cookies.get("sy.token"), false);
            if (t == null) {
                return Reply.json(403, alert("Your session has expired."));
            }
            r.token = t;
            r.account = t.accountId == null ? null : accountsById.get(t.accountId);
            if (auth == Auth.ACCOUNT && r.account == null) {
                return Reply.json(401, alert("Please sign in."));
            }
        }
        switch (p) {
            case "/mobileLogin": return mobileLogin(r);
            case "/mobileSignup": return mobileSignup(r);
            case "/googleMobileAuth": return googleAuth(r);
            case "/mobileFacebookAuth": return facebookAuth(r);
            case "/microsoftMobileAuth2": return microsoftAuth(r);
            case "/resetRequest": return resetRequest(r);
            case "/logout": return logout(r);
            case "/refresh": return refresh(r);
            case "/api/mobile/token": return mobileToken(r);
            case "/detailedLog": return log(r, "type");
            case "/logCamera": return log(r, "cameraSessionId", "action");
            case "/logCachedPlotDataMobile": return log(r, "query");
            case "/api/getLatex": return getLatex(r);
            case "/pub_api/graph/plottingInfo": return plottingInfo(r);
            case "/pub_api/solution": return solution(r);
            case "/api/user/info": return userInfo(r);
            case "/api/user/updateUserField": return updateUserField(r);
            case "/api/user/changePassword": return changePassword(r);
            case "/api/user/updateEmail": return updateEmail(r);
            case "/api/user/updateUserAvatar": return updateAvatar(r);
            case "/api/user/unsubscribe": return unsubscribe(r);
            case "/api/user/clearPractice": return clearPractice(r);
            case "/api/user/disableAccount": return disableAccount(r);
            case "/api/user/dismissNotification": return dismissNotification(r);
            case "/api/notebookEntriesForMobileAll": return notebookAll(r);
            case "/api/notebook/saveGraph": return saveGraph(r);
            case "/api/notebook/updateNoteFavorite": return updateNoteFavorite(r);
            case "/api/notebook/setNoteTags": return setNoteTags(r);
            case "/api/notebook/updateNoteNotes": return updateNoteNotes(r);
            case "/api/notebook/deleteNotes": return deleteNotes(r);
            case "/api/notebook/clearNotes": return clearNotes(r);
            default: return Reply.json(404, alert("No such endpoint: " + p));
        }
    }

    // ===================================================================== tokens

    /** Makes a signed JWT (HS256) and records it. */
    private String issueToken(String accountId, Session session) {
        Token t = new Token();
        t.id = randomHex(12);
        t.accountId = accountId;
        t.sessionId = session == null ? null : session.id;
        t.generation = tokenGeneration;
        tokens.put(t.id, t);
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("jti", t.id);
        payload.addProperty("sub", accountId == null ? "" : accountId);
        payload.addProperty("anon", accountId == null);
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        String signingInput = b64url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64url(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + b64url(hmac(signingInput));
    }

    /** The token a jwt names, if its signature holds and it is not revoked (nor expired, unless allowed). */
    private Token validToken(String jwt, boolean allowExpired) {
        if (jwt == null || jwt.isEmpty()) {
            return null;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        String expected = b64url(hmac(parts[0] + "." + parts[1]));
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), parts[2].getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        String jti;
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            jti = payload.get("jti").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
        Token t = tokens.get(jti);
        if (t == null || t.revoked) {
            return null;
        }
        if (!allowExpired && t.generation != tokenGeneration) {
            return null;
        }
        if (t.accountId != null) {
            Account a = accountsById.get(t.accountId);
            if (a == null || a.disabled) {
                return null;
            }
        }
        return t;
    }

    private byte[] hmac(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(input.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64url(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** POST /refresh: a new jwt for the account of the (possibly expired) sy.token; else 403. */
    private Reply refresh(Req r) {
        Token old = validToken(r.cookies.get("sy.token"), true);
        if (old == null || old.accountId == null) {
            return Reply.json(403, alert("Please sign in again."));
        }
        JsonObject o = new JsonObject();
        o.addProperty("jwt", issueToken(old.accountId, r.session));
        return Reply.json(o);
    }

    /** POST /api/mobile/token: a jwt for a signed-out app. */
    private Reply mobileToken(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("jwt", issueToken(null, r.session));
        return Reply.json(o);
    }

    /** GET /logout: ends the session's sign-in and revokes the tokens issued in it. */
    private Reply logout(Req r) {
        Token sent = validToken(r.cookies.get("sy.token"), true);
        if (sent != null) {
            sent.revoked = true;
        }
        for (Token t : tokens.values()) {
            if (t.accountId != null && r.session.id.equals(t.sessionId)) {
                t.revoked = true;
            }
        }
        r.session.accountId = null;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return Reply.json(o);
    }

    // ===================================================================== sign-in

    /** The reply LoginTask reads: {connected: account id, jwt}. */
    private Reply signedIn(Req r, Account a) {
        r.session.accountId = a.id;
        JsonObject o = new JsonObject();
        o.addProperty("connected", a.id);
        o.addProperty("jwt", issueToken(a.id, r.session));
        return Reply.json(o);
    }

    private Reply mobileLogin(Req r) {
        String email = trim(r.param("email"));
        String password = r.param("password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return Reply.json(alert("Please enter your email and password."));
        }
        Account a = accountByEmail(email);
        if (a == null || !a.hasPassword() || !hash(a.passwordSalt, password).equals(a.passwordHash)) {
            return Reply.json(alert("Incorrect email or password."));
        }
        if (a.disabled) {
            return Reply.json(alert("This account has been disabled."));
        }
        return signedIn(r, a);
    }

    private Reply mobileSignup(Req r) {
        String email = trim(r.param("email"));
        String password = r.param("password");
        if (!validEmail(email)) {
            return Reply.json(alert("Please enter a valid email address."));
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return Reply.json(alert("Your password must be at least " + MIN_PASSWORD_LENGTH + " characters long."));
        }
        if (accountByEmail(email) != null) {
            return Reply.json(alert("An account with this email already exists. Please sign in."));
        }
        Account a = newAccount();
        setEmail(a, email);
        setPassword(a, password);
        a.firstName = trim(r.param("firstName"));
        a.lastName = trim(r.param("lastName"));
        return signedIn(r, a);
    }

    /** POST /googleMobileAuth {idRequestToken}: the id token's "sub" (or the token itself) names the account. */
    private Reply googleAuth(Req r) {
        String idToken = trim(r.param("idRequestToken"));
        if (idToken.isEmpty()) {
            return Reply.json(alert("Google sign-in failed. Please try again."));
        }
        String key = null;
        String email = null;
        String first = "";
        String last = "";
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                key = str(claims, "sub");
                email = str(claims, "email");
                first = nz(str(claims, "given_name"));
                last = nz(str(claims, "family_name"));
            } catch (RuntimeException ignored) {
                // not a readable JWT: the token itself is the key
            }
        }
        if (key == null || key.isEmpty()) {
            key = "token:" + sha256Hex(idToken);
        }
        return thirdParty(r, idByGoogle, key, email, first, last, false, "Google");
    }

    /** POST /mobileFacebookAuth?signInOnly=0|1 {facebookObj}: the Graph API user object's "id" names the account. */
    private Reply facebookAuth(Req r) {
        JsonObject fb;
        try {
            fb = JsonParser.parseString(nz(r.param("facebookObj"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(alert("Facebook sign-in failed. Please try again."));
        }
        String id = str(fb, "id");
        if (id == null || id.isEmpty()) {
            return Reply.json(alert("Facebook sign-in failed. Please try again."));
        }
        String first = nz(str(fb, "first_name"));
        String last = nz(str(fb, "last_name"));
        String name = str(fb, "name");
        if (first.isEmpty() && name != null) {
            int sp = name.indexOf(' ');
            first = sp < 0 ? name : name.substring(0, sp);
            last = sp < 0 ? "" : name.substring(sp + 1);
        }
        boolean signInOnly = "1".equals(r.query.get("signInOnly")) || "true".equals(r.query.get("signInOnly"));
        return thirdParty(r, idByFacebook, id, str(fb, "email"), first, last, signInOnly, "Facebook");
    }

    /** POST /microsoftMobileAuth2 {code, code_verifier, redirectUrl}: the code names the account. */
    private Reply microsoftAuth(Req r) {
        String code = trim(r.param("code"));
        String verifier = trim(r.param("code_verifier"));
        if (code.isEmpty() || verifier.isEmpty()) {
            return Reply.json(alert("Microsoft sign-in failed. Please try again."));
        }
        return thirdParty(r, idByMicrosoft, code, null, "", "", false, "Microsoft");
    }

    private Reply thirdParty(Req r, Map<String, String> index, String key, String email, String first, String last,
                             boolean signInOnly, String provider) {
        Account a = accountsById.get(index.get(key));
        if (a == null && email != null && validEmail(email)) {
            // An account that already has this email gets the provider linked to it.
            a = accountByEmail(email);
        }
        if (a == null) {
            if (signInOnly) {
                return Reply.json(alert("There is no account for this " + provider + " login. Please sign up first."));
            }
            a = newAccount();
            if (email != null && validEmail(email)) {
                setEmail(a, email);
            }
            a.firstName = first;
            a.lastName = last;
        }
        if (a.disabled) {
            return Reply.json(alert("This account has been disabled."));
        }
        index.put(key, a.id);
        if (index == idByGoogle) {
            a.googleId = key;
        } else if (index == idByFacebook) {
            a.facebookId = key;
        }
        return signedIn(r, a);
    }

    /** POST /resetRequest {email}: FetchJsonTask shows the "alert" text. */
    private Reply resetRequest(Req r) {
        String email = trim(r.param("email"));
        if (!validEmail(email)) {
            return Reply.json(alert("Please enter a valid email address."));
        }
        Account a = accountByEmail(email);
        if (a == null) {
            return Reply.json(alert("There is no account with the email " + email + "."));
        }
        return Reply.json(alert("We sent an email to " + email + " with a link to reset your password."));
    }

    // ===================================================================== user

    private static final SimpleDateFormat DATE_FORMAT;

    static {
        // What GsonUTCDateAdapter reads.
        DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static String date(Date d) {
        synchronized (DATE_FORMAT) {
            return d == null ? null : DATE_FORMAT.format(d);
        }
    }

    /** POST /api/user/info: UserData as NetworkTask parses it. */
    private Reply userInfo(Req r) {
        Account a = r.account;
        JsonObject o = new JsonObject();
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("email", a.email);
        o.addProperty("registrationDate", date(a.registrationDate));
        Subscription s = a.subscription;
        if (s != null) {
            JsonObject so = new JsonObject();
            so.addProperty("date", date(s.date));
            so.addProperty("nextBilling", date(s.nextBilling));
            so.addProperty("paused", s.paused);
            so.addProperty("source", s.source);
            so.addProperty("type", s.type);
            so.addProperty("through", date(s.through));
            so.addProperty("throughWithGrace", date(s.throughWithGrace));
            o.add("subscription", so);
        }
        o.addProperty("hasPassword", a.hasPassword());
        o.addProperty("googleId", a.googleId);
        o.addProperty("avatarBase64", a.avatarBase64);
        JsonArray dismissed = new JsonArray();
        for (String k : a.dismissedNotifications) {
            dismissed.add(k);
        }
        o.add("dismissedNotifications", dismissed);
        o.addProperty("avatarStockChoice", a.avatarStockChoice);
        JsonObject settings = new JsonObject();
        settings.addProperty("steps", a.steps);
        settings.addProperty("numDecimalDisplay", a.numDecimalDisplay);
        o.add("settings", settings);
        return Reply.json(o);
    }

    /** POST /api/user/updateUserField {field, value}: {success}. */
    private Reply updateUserField(Req r) {
        Account a = r.account;
        String field = nz(r.param("field"));
        String value = r.param("value");
        boolean ok = false;
        if (value != null) {
            switch (field) {
                case "firstName":
                    a.firstName = value.trim();
                    ok = true;
                    break;
                case "lastName":
                    a.lastName = value.trim();
                    ok = true;
                    break;
                case "email": {
                    String e = value.trim();
                    Account other = accountByEmail(e);
                    if (validEmail(e) && (other == null || other == a)) {
                        setEmail(a, e);
                        ok = true;
                    }
                    break;
                }
                case "settings.numDecimalDisplay":
                    try {
                        int n = Integer.parseInt(value.trim());
                        if (n >= 0 && n <= 20) {
                            a.numDecimalDisplay = n;
                            ok = true;
                        }
                    } catch (NumberFormatException ignored) {
                        // not a number
                    }
                    break;
                case "settings.steps":
                    if (value.equals("showSteps") || value.equals("hideSteps") || value.equals("stepByStep")
                            || value.equals("challenge")) {
                        a.steps = value;
                        ok = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return success(ok);
    }

    /** POST /api/user/changePassword {currentPassword, password, password2, force}: 200 or 400 {alert}. */
    private Reply changePassword(Req r) {
        Account a = r.account;
        String current = nz(r.param("currentPassword"));
        String password = nz(r.param("password"));
        String password2 = nz(r.param("password2"));
        if (a.hasPassword() && !hash(a.passwordSalt, current).equals(a.passwordHash)) {
            return Reply.json(400, alert("Your current password is incorrect."));
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return Reply.json(400, alert("Your password must be at least " + MIN_PASSWORD_LENGTH + " characters long."));
        }
        if (!password.equals(password2)) {
            return Reply.json(400, alert("The passwords do not match."));
        }
        setPassword(a, password);
        return success(true);
    }

    /**
     * POST /api/user/updateEmail {newEmail, password, password2?}. With password2 (adding an email
     * and password to an account that has none) the two must match; without it, password must be
     * the current one.
     */
    private Reply updateEmail(Req r) {
        Account a = r.account;
        String email = trim(r.param("newEmail"));
        String password = nz(r.param("password"));
        String password2 = r.param("password2");
        if (!validEmail(email)) {
            return Reply.json(400, alert("Please enter a valid email address."));
        }
        Account other = accountByEmail(email);
        if (other != null && other != a) {
            return Reply.json(400, alert("An account with this email already exists."));
        }
        if (password2 != null) {
            if (a.hasPassword() && !hash(a.passwordSalt, password).equals(a.passwordHash)) {
                return Reply.json(400, alert("Your password is incorrect."));
            }
            if (!a.hasPassword()) {
                if (password.length() < MIN_PASSWORD_LENGTH) {
                    return Reply.json(400, alert("Your password must be at least " + MIN_PASSWORD_LENGTH + " characters long."));
                }
                if (!password.equals(password2)) {
                    return Reply.json(400, alert("The passwords do not match."));
                }
                setPassword(a, password);
            }
        } else if (!a.hasPassword() || !hash(a.passwordSalt, password).equals(a.passwordHash)) {
            return Reply.json(400, alert("Your password is incorrect."));
        }
        setEmail(a, email);
        return success(true);
    }

    /** POST /api/user/updateUserAvatar {base64 | selectedStock}: {success}. */
    private Reply updateAvatar(Req r) {
        Account a = r.account;
        String b64 = r.param("base64");
        if (b64 != null) {
            String data = b64.trim();
            int comma = data.indexOf(',');
            if (data.startsWith("data:") && comma > 0) {
                data = data.substring(comma + 1);
            }
            data = data.replaceAll("\\s+", "");
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(data);
                if (bytes.length == 0) {
                    return success(false);
                }
            } catch (IllegalArgumentException e) {
                return success(false);
            }
            a.avatarBase64 = data;
            a.avatarStockChoice = -1;
            return success(true);
        }
        String stock = r.param("selectedStock");
        try {
            int n = Integer.parseInt(nz(stock).trim());
            if (n < 0) {
                return success(false);
            }
            a.avatarStockChoice = n;
            a.avatarBase64 = null;
            return success(true);
        } catch (NumberFormatException e) {
            return success(false);
        }
    }

    /** POST /api/user/unsubscribe: turns off renewal of an active subscription; 400 when there is none. */
    private Reply unsubscribe(Req r) {
        Account a = r.account;
        Subscription s = a.subscription;
        if (s == null || !s.active() || s.nextBilling == null) {
            return Reply.json(400, alert("There is no active subscription to cancel."));
        }
        s.nextBilling = null;
        return success(true);
    }

    /** POST /api/user/clearPractice: the stand-in keeps no practice history. */
    private Reply clearPractice(Req r) {
        return success(true);
    }

    /** POST /api/user/disableAccount: the account can no longer sign in and its tokens stop working. */
    private Reply disableAccount(Req r) {
        Account a = r.account;
        a.disabled = true;
        for (Token t : tokens.values()) {
            if (a.id.equals(t.accountId)) {
                t.revoked = true;
            }
        }
        return success(true);
    }

    /** POST /api/user/dismissNotification {notificationKey}. */
    private Reply dismissNotification(Req r) {
        String key = trim(r.param("notificationKey"));
        if (key.isEmpty()) {
            return Reply.json(400, alert("notificationKey is missing"));
        }
        r.account.dismissedNotifications.add(key);
        return success(true);
    }

    // ===================================================================== notebook

    /** GET /api/notebookEntriesForMobileAll: [NoteWeb]. */
    private Reply notebookAll(Req r) {
        JsonArray arr = new JsonArray();
        for (Note n : r.account.notes.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", n.id);
            o.addProperty("display", n.display);
            o.addProperty("dralaro_question", n.question);
            o.addProperty("url", n.url);
            JsonArray tags = new JsonArray();
            for (String t : n.tags) {
                tags.add(t);
            }
            o.add("tags", tags);
            o.addProperty("topic", n.topic);
            o.addProperty("isFavorite", n.favorite);
            o.addProperty("savedFrom", n.savedFrom);
            o.addProperty("date", date(n.date));
            o.addProperty("problem", n.problem);
            o.addProperty("notes", n.notes);
            if (n.graph != null) {
                o.add("graph", n.graph.deepCopy());
            }
            o.addProperty("lastChange", date(n.lastChange));
            arr.add(o);
        }
        return Reply.json(arr);
    }

    /**
     * POST /api/notebook/saveGraph {graphId, graphJson, isMobile}: {graph:{id, title}} on success,
     * {response: message} otherwise (a message with "upgrade" past the free limit).
     */
    private Reply saveGraph(Req r) {
        if (r.account == null) {
            return Reply.json(response("Please sign in to save your graphs."));
        }
        Account a = r.account;
        JsonObject graph;
        try {
            JsonElement e = JsonParser.parseString(nz(r.param("graphJson")));
            if (!e.isJsonObject()) {
                return Reply.json(response("The graph could not be read."));
            }
            graph = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(response("The graph could not be read."));
        }
        String graphId = trim(r.param("graphId"));
        Date now = new Date();
        Note note;
        if (!graphId.isEmpty()) {
            note = a.notes.get(graphId);
            if (note == null || !SAVED_FROM_GRAPH.equals(note.savedFrom)) {
                return Reply.json(response("This graph no longer exists."));
            }
        } else {
            Subscription s = a.subscription;
            boolean paid = s != null && s.active();
            if (!paid && a.notes.size() >= FREE_NOTE_LIMIT) {
                return Reply.json(response("You have reached the limit of " + FREE_NOTE_LIMIT
                        + " saved graphs. Please upgrade to save more."));
            }
            note = new Note();
            note.id = String.format(Locale.ROOT, "%08x%016x", nextNoteNumber++, random.nextLong());
            note.savedFrom = SAVED_FROM_GRAPH;
            note.topic = "Graphing";
            note.date = now;
            note.url = "/graphing-calculator/" + note.id;
            a.notes.put(note.id, note);
        }
        String title = graph.has("title") && graph.get("title").isJsonPrimitive() ? graph.get("title").getAsString().trim() : "";
        graph.addProperty("id", note.id);
        note.graph = graph;
        note.display = title.isEmpty() ? "Untitled graph" : title;
        note.problem = note.display;
        note.lastChange = now;
        JsonObject g = new JsonObject();
        g.addProperty("id", note.id);
        g.addProperty("title", title);
        JsonObject o = new JsonObject();
        o.add("graph", g);
        return Reply.json(o);
    }

    /** The notes named by problem and/or dralaro_question. */
    private static List<Note> findNotes(Account a, String problem, String question) {
        List<Note> out = new ArrayList<>();
        if (problem == null && question == null) {
            return out;
        }
        for (Note n : a.notes.values()) {
            boolean p = problem == null || problem.equals(n.problem);
            boolean q = question == null || question.equals(n.question);
            if (p && q) {
                out.add(n);
            }
        }
        return out;
    }

    /** POST /api/notebook/updateNoteFavorite {problem?, dralaro_question?, isMobile, val=1|0}. */
    private Reply updateNoteFavorite(Req r) {
        String val = nz(r.param("val"));
        if (!val.equals("1") && !val.equals("0")) {
            return Reply.json(400, alert("val must be 1 or 0"));
        }
        return changeNotes(r, n -> n.favorite = val.equals("1"));
    }

    /** Applies change to the notes the request names (problem or dralaro_question), dated now; 404 when none. */
    private Reply changeNotes(Req r, Consumer<Note> change) {
        List<Note> notes = findNotes(r.account, r.param("problem"), r.param("dralaro_question"));
        if (notes.isEmpty()) {
            return Reply.json(404, alert("No such note."));
        }
        Date now = new Date();
        for (Note n : notes) {
            change.accept(n);
            n.lastChange = now;
        }
        return success(true);
    }

    /** POST /api/notebook/setNoteTags {problem?, dralaro_question?, isMobile, tags, removed, added} (comma-joined). */
    private Reply setNoteTags(Req r) {
        String tagsParam = r.param("tags");
        return changeNotes(r, n -> {
            Set<String> tags = new LinkedHashSet<>();
            if (tagsParam != null) {
                tags.addAll(splitNonEmpty(tagsParam, ",", true));
            } else {
                // No full set sent: apply the difference.
                tags.addAll(n.tags);
                tags.removeAll(splitNonEmpty(nz(r.param("removed")), ",", true));
                tags.addAll(splitNonEmpty(nz(r.param("added")), ",", true));
            }
            n.tags = new ArrayList<>(tags);
        });
    }

    /** POST /api/notebook/updateNoteNotes {problem?, dralaro_question?, isMobile, val}. */
    private Reply updateNoteNotes(Req r) {
        return changeNotes(r, n -> n.notes = nz(r.param("val")));
    }

    /**
     * POST /api/notebook/deleteNotes {problems, dralaro_questions (tab-joined), isMobile, savedFrom}.
     * A note goes when its problem is among problems, or its question among
     * dralaro_questions. savedFrom is not used to filter (the app always sends "Practice").
     */
    private Reply deleteNotes(Req r) {
        List<String> problems = splitNonEmpty(nz(r.param("problems")), "\t", false);
        List<String> questions = splitNonEmpty(nz(r.param("dralaro_questions")), "\t", false);
        if (problems.isEmpty() && questions.isEmpty()) {
            return Reply.json(400, alert("No notes named."));
        }
        for (Iterator<Note> it = r.account.notes.values().iterator(); it.hasNext(); ) {
            Note n = it.next();
            boolean byProblem = n.problem != null && problems.contains(n.problem);
            boolean byQuestion = n.question != null && questions.contains(n.question);
            if (byProblem || byQuestion) {
                it.remove();
            }
        }
        return success(true);
    }

    /** POST /api/notebook/clearNotes {isMobile}. */
    private Reply clearNotes(Req r) {
        r.account.notes.clear();
        return success(true);
    }

    // ===================================================================== engines and logs

    /** POST /pub_api/graph/plottingInfo?origin&userId {userGraph}: plotting info, or 400 for an unreadable graph. */
    private Reply plottingInfo(Req r) {
        try {
            return new Reply(200, Engines.plottingInfo(r.form.get("userGraph"), r.query.get("origin")),
                    "application/json; charset=utf-8");
        } catch (Engines.BadGraph e) {
            return Reply.text(400, e.getMessage());
        }
    }

    /** GET /pub_api/solution?query&language&origin&choices: the solution as LaTeX, or "null" for an empty query. */
    private Reply solution(Req r) {
        return new Reply(200, Engines.solution(r.query.get("query")), "text/plain; charset=utf-8");
    }

    /** POST /api/getLatex?mode&sessionid&language, multipart part "data" (a JPEG): an OCRResult. */
    private Reply getLatex(Req r) {
        List<Engines.Part> parts = Engines.multipart(r.contentType, r.body);
        if (parts == null) {
            return Reply.text(400, "expected multipart/form-data");
        }
        Engines.Part image = null;
        for (Engines.Part part : parts) {
            if ("data".equals(part.name)) {
                image = part;
                break;
            }
        }
        String session = nz(r.query.get("sessionid"));
        int failures = ocrFailuresBySession.getOrDefault(session, 0);
        JsonObject result = Engines.ocr(image, failures);
        if (!result.get("success").getAsBoolean()) {
            ocrFailuresBySession.put(session, failures + 1);
        }
        return Reply.json(result);
    }

    /** Records a log post; answers 400 (still recorded) when a field the app always sends is missing. */
    private Reply log(Req r, String... required) {
        logs.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.allParams());
        for (String k : required) {
            if (trim(r.param(k)).isEmpty()) {
                return Reply.json(400, alert(k + " is missing"));
            }
        }
        return success(true);
    }

    // ===================================================================== helpers

    private Account newAccount() {
        Account a = new Account();
        a.id = randomHex(12);
        a.registrationDate = new Date();
        accountsById.put(a.id, a);
        return a;
    }

    private Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        String id = idByEmail.get(emailKey(email));
        return id == null ? null : accountsById.get(id);
    }

    private void setEmail(Account a, String email) {
        if (a.email != null) {
            idByEmail.remove(emailKey(a.email));
        }
        a.email = email;
        idByEmail.put(emailKey(email), a.id);
        Subscription pending = pendingSubscriptions.remove(emailKey(email));
        if (pending != null && a.subscription == null) {
            a.subscription = pending;
        }
    }

    private void setPassword(Account a, String password) {
        a.passwordSalt = randomHex(8);
        a.passwordHash = hash(a.passwordSalt, password);
    }

    private static String hash(String salt, String password) {
        return sha256Hex(nz(salt) + ":" + nz(password));
    }

    private static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String emailKey(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JsonObject alert(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("alert", message);
        return o;
    }

    private static JsonObject response(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response", message);
        return o;
    }

    private static Reply success(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        return Reply.json(o);
    }

    private static List<String> splitNonEmpty(String s, String sep, boolean trim) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(java.util.regex.Pattern.quote(sep))) {
            String t = trim ? p.trim() : p;
            if (!t.trim().isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
