/*
 * Stand-in for the app's own server (the "My Heroes" web API behind network/WebServicesHelperBase),
 * which cannot be had. It serves every URL of that class on 127.0.0.1 with the JDK's HTTP server,
 * doing the work on its own state in memory: phone registration with SMS codes, the address books,
 * the user's data computed from them, ranks, avatars, search over the seed categories and the seed
 * directory of businesses (stubs/server/seed.json, read relative to the working folder), chat,
 * thank-yous and requests. What a real server would send out (SMS, pushes to other users) and the
 * logs it would store are printed on the console instead, and kept for tests (printed(), pushesTo()).
 *
 * Start: HeroesServer.start(port) in a test's own process, or main, which listens on the port of
 * the system property heroes.server (default http://127.0.0.1:8377).
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

public class HeroesServer implements HttpHandler {

    public static final String SEED = "stubs/server/seed.json";
    private static final int NON = 1, GOOD = 2;

    private static HeroesServer running;

    private final HttpServer http;
    private final String base;
    private final JSONObject seed;
    private final Random random = new Random();

    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, JSONObject> conversations = new HashMap<String, JSONObject>();
    private final List<JSONObject> thanks = new ArrayList<JSONObject>();
    private final List<JSONObject> asks = new ArrayList<JSONObject>();
    private final List<String[]> invites = new ArrayList<String[]>(); // inviter id, source, phone, name
    private final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
    private final List<String> printed = new ArrayList<String>();

    private static class Device {
        String id, name, phone, code, userId, referrer;
        JSONArray book;
    }

    private static class User {
        String id, name, phone, created, version;
        int avatar = 1, completed;
        boolean joined, announced;
        JSONArray book;
        final Map<String, Integer> ranks = new HashMap<String, Integer>();
    }

    /** A registered user as another user's address book names him. */
    private static class Friend { User user; String name, phone; }

    /** A contact of an address book that is a business of a seed category. */
    private static class Biz { JSONObject contact, cat; String id; }

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already running. */
    public static synchronized HeroesServer start(int port) throws IOException {
        if (running == null) running = new HeroesServer(port);
        return running;
    }

    /** The port of the system property heroes.server, the one the app calls. */
    public static int configuredPort() {
        return URI.create(System.getProperty("heroes.server", "http://127.0.0.1:8377")).getPort();
    }

    public static void main(String[] args) throws IOException {
        HeroesServer server = start(configuredPort());
        server.print("listening on " + server.base + ", seed " + Paths.get(SEED).toAbsolutePath());
    }

    private HeroesServer(int port) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(SEED + ": " + e.getMessage());
        }
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    // ---- accessors for tests

    /** The last SMS code made for the device, or null. */
    public synchronized String lastCode(String deviceId) {
        return device(deviceId).code;
    }

    /** The user id the device was verified as, or null. */
    public synchronized String userIdOf(String deviceId) {
        return device(deviceId).userId;
    }

    /** The address book uploaded for the device, or null. */
    public synchronized JSONArray bookOf(String deviceId) {
        return device(deviceId).book;
    }

    /** The rank the user gave the business, or -1. */
    public synchronized int rankOf(String userId, String businessId) {
        User u = users.get(userId);
        Integer r = u == null ? null : u.ranks.get(businessId);
        return r == null ? -1 : r;
    }

    /** The JSON of each push sent to the user, oldest first. */
    public synchronized List<String> pushesTo(String userId) {
        List<String> list = pushes.get(userId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Every line printed so far (SMS, pushes, logs). */
    public synchronized List<String> printed() {
        return new ArrayList<String>(printed);
    }

    /** Registers another user as the app does (attach, book upload, verify) and returns his id. */
    public synchronized String register(String deviceId, String name, String phone, JSONArray book) throws JSONException {
        attach(deviceId, name, phone);
        upload(deviceId, book);
        return verify(deviceId, devices.get(deviceId).code).getString("userId");
    }

    /** Stores a rank as SET_BUSINESS_RANK does, with the pushes it makes. */
    public synchronized void setRank(String userId, String businessId, int rank) throws JSONException {
        JSONObject item = new JSONObject().put("BusinessId", businessId).put("BusinessRank", rank);
        rank(users.get(userId), new JSONObject().put("businesses", new JSONArray().put(item)).put("Completed", 1));
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String body = read(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            if (uri.getPath().startsWith("/img/")) {
                out = png(uri.getPath());
                type = "image/png";
            } else {
                Object reply;
                synchronized (this) {
                    reply = route(uri.getPath(), uri.getRawQuery(), body, ex.getRequestHeaders());
                }
                if (reply == null) {
                    status = 404;
                    reply = message("no such path " + uri.getPath());
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            print("ERROR " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, String query, String body, Headers headers) throws JSONException {
        String[] p = path.split("/");
        if (p.length < 4 || !p[1].equals("api")) return null;
        User me = users.get(headers.getFirst("UserId"));
        Device sender = devices.get(headers.getFirst("DeviceId"));
        if (me == null && sender != null) me = users.get(sender.userId);
        switch (p[2]) {
            case "user":
                switch (p[3]) {
                    case "attach": return attach(p[4], p[5], p[6]);
                    case "resend": return resend(p[4]);
                    case "verify": return verify(p[4], p[5]);
                    case "mydata": return myData(me, query);
                    case "avatar": return me == null ? message("unknown user") : avatar(me, Integer.parseInt(p[4]));
                    case "version":
                        users.get(p[4]).version = p[5];
                        print("app version of user " + p[4] + ": " + p[5]);
                        return new JSONObject();
                }
                return null;
            case "book": return upload(p[3], new JSONArray(body));
            case "business": return me == null ? message("unknown user") : rank(me, new JSONObject(body));
            case "search":
                switch (p[3]) {
                    case "categories": return allCategories();
                    case "default": return defaultCategories();
                    case "category":
                        JSONObject q = new JSONObject(body);
                        return search(me, q.getString("categoryName"),
                                Double.parseDouble(q.getString("latitude")), Double.parseDouble(q.getString("longitude")));
                    case "text": return search(me, rest(p, 4).replace("//", "/"), Double.NaN, Double.NaN);
                }
                return null;
            case "chat":
                if (me == null) return message("unknown user");
                switch (p[3]) {
                    case "conversation": return conversation(me, new JSONObject(body));
                    case "message": return chatMessage(me, new JSONObject(body));
                    case "messages": return conversationOf(new JSONObject(body).getString("ConversationId"));
                }
                return null;
            case "friend":
                if (me == null) return message("unknown user");
                switch (p[3]) {
                    case "thanks": return thank(me, p[4], false);
                    case "heart": return thank(me, p[4], true);
                    case "ask": return ask(me, new JSONObject(body));
                }
                return null;
            case "log":
                print("LOG [" + p[3] + "] " + p[4] + ": " + rest(p, 5) + (query == null ? "" : "?" + query));
                return new JSONObject();
            case "logjson":
                print("LOG JSON " + rest(p, 4) + ": " + body); // no user id before registration
                return new JSONObject();
            case "invitesms": return sendSms(p[3], new JSONArray(body));
            case "notify": return sendSms(p[4], new JSONArray(body));
            case "invite": return invite(p[3], p[4], new JSONArray(body));
            case "referrer":
                device(p[3]).referrer = new JSONObject(body).optString("Parameters");
                print("referrer of device " + p[3] + ": " + devices.get(p[3]).referrer);
                return new JSONObject();
        }
        return null;
    }

    // ---- phone registration and address book

    private JSONObject attach(String deviceId, String name, String phone) throws JSONException {
        Device d = device(deviceId);
        d.name = name;
        d.phone = phone;
        return sendCode(d);
    }

    private JSONObject resend(String deviceId) throws JSONException {
        Device d = devices.get(deviceId);
        return d == null || d.phone == null ? message("unknown device") : sendCode(d);
    }

    private JSONObject sendCode(Device d) throws JSONException {
        d.code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        print("SMS to " + d.phone + " (" + d.name + "): your My Heroes code is " + d.code);
        return message("code sent");
    }

    private JSONObject verify(String deviceId, String code) throws JSONException {
        Device d = devices.get(deviceId);
        if (d == null || d.code == null || !d.code.equals(code)) {
            print("wrong code " + code + " for device " + deviceId);
            return message("Wrong code");
        }
        User u = byPhone(d.phone);
        if (u == null) {
            u = new User();
            u.id = UUID.randomUUID().toString();
            u.phone = d.phone;
            u.created = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date());
            users.put(u.id, u);
        }
        u.name = d.name;
        d.userId = u.id;
        if (d.book != null) u.book = d.book;
        print("device " + deviceId + " verified as user " + u.id + " (" + u.name + ", " + u.phone + ")");
        joined(u);
        return new JSONObject().put("userId", u.id).put("message", u.created);
    }

    private JSONObject upload(String deviceId, JSONArray book) throws JSONException {
        Device d = device(deviceId);
        d.book = book;
        print("address book of device " + deviceId + ": " + book.length() + " contacts");
        if (d.userId != null) {
            users.get(d.userId).book = book;
            joined(users.get(d.userId));
        }
        return message(book.length() + " contacts kept");
    }

    /** Once a user has both a verified phone and a book: tell him and the users who invited him. */
    private void joined(User u) throws JSONException {
        if (u.joined || u.book == null) return;
        u.joined = true;
        push(u.id, new JSONObject().put("Type", "3"));
        for (String[] inv : invites) {
            User inviter = users.get(inv[0]);
            if (inviter != null && inviter != u && norm(inv[2]).equals(norm(u.phone))) {
                push(inviter.id, new JSONObject().put("Type", "20").put("Source", inv[1]).put("RecieverName", inv[3]));
            }
        }
    }

    // ---- the user's data

    private JSONObject myData(User me, String query) throws JSONException {
        if (me == null || me.book == null) {
            return message("Your address book is not ready yet");
        }
        print("data of user " + me.id + " (" + query + ")");
        Map<String, JSONArray> own = new HashMap<String, JSONArray>();
        Map<String, JSONArray> ofFriends = new HashMap<String, JSONArray>();
        Map<String, List<String>> ids = new HashMap<String, List<String>>();
        for (Biz b : businesses(me.book)) {
            add(own, ids, b, business(b, me.id, me.name, rank(me, b.id, NON)));
        }
        JSONArray group = new JSONArray();
        JSONArray avatars = new JSONArray();
        for (Friend f : friends(me)) {
            int recommended = 0;
            for (Integer r : f.user.ranks.values()) {
                if (r >= GOOD) recommended++;
            }
            group.put(new JSONObject().put("Name", f.name).put("PhoneNumber", f.phone).put("UserId", f.user.id)
                    .put("Rank", 1).put("NumRecommended", recommended));
            avatars.put(new JSONObject().put("UserId", f.user.id).put("AvatarType", f.user.avatar));
            for (Biz b : businesses(f.user.book)) {
                int r = rank(f.user, b.id, NON);
                if (r > 0) add(ofFriends, ids, b, business(b, f.user.id, f.name, r));
            }
        }
        JSONArray cats = new JSONArray();
        JSONArray all = seed.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            String catId = c.getString("CatId");
            if (ids.containsKey(catId)) {
                cats.put(new JSONObject()
                        .put("Category", new JSONObject().put("CategoryId", catId).put("Name", c.getString("EnglishLabel"))
                                .put("Count", ids.get(catId).size()))
                        .put("UserBusinesses", own.containsKey(catId) ? own.get(catId) : new JSONArray())
                        .put("TotalFriendBusiness", ofFriends.containsKey(catId) ? ofFriends.get(catId) : new JSONArray()));
            }
        }
        return new JSONObject().put("Cats", cats).put("UsersAvatars", avatars)
                .put("Group", new JSONObject().put("Users", group));
    }

    private void add(Map<String, JSONArray> into, Map<String, List<String>> ids, Biz b, JSONObject business) throws JSONException {
        String catId = b.cat.getString("CatId");
        if (!into.containsKey(catId)) into.put(catId, new JSONArray());
        into.get(catId).put(business);
        if (!ids.containsKey(catId)) ids.put(catId, new ArrayList<String>());
        if (!ids.get(catId).contains(b.id)) ids.get(catId).add(b.id);
    }

    /** The business object that ApplicationManager.GetBusinessFromJson reads. */
    private JSONObject business(Biz b, String userId, String userName, int rank) throws JSONException {
        String name = b.contact.optString("name");
        JSONArray phones = b.contact.optJSONArray("phones");
        return new JSONObject()
                .put("basic_info", new JSONObject().put("business_ID", b.id).put("name", name).put("business_name", name)
                        .put("category_ID", b.cat.getString("CatId")).put("category_name", b.cat.getString("EnglishLabel"))
                        .put("description", "").put("userId", userId).put("username", userName).put("rank", rank))
                .put("details", new JSONObject().put("facebook_business_page", "").put("website", "")
                        .put("address_city_country", first(b.contact.optJSONArray("addresses"), 0)).put("fax", "")
                        .put("email", first(b.contact.optJSONArray("emails"), 0))
                        .put("tel_mobile", first(phones, 0)).put("tel_work", first(phones, 1)));
    }

    private JSONObject rank(User me, JSONObject body) throws JSONException {
        JSONArray list = body.getJSONArray("businesses");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            me.ranks.put(item.getString("BusinessId"), item.getInt("BusinessRank"));
        }
        me.completed = body.optInt("Completed");
        print("ranks of user " + me.id + ": " + list + ", Completed " + me.completed);
        // The first completed organizing announces him to the users who know him: 12 when he
        // recommends businesses, 13 when he recommends none yet (they may ask him to rate).
        boolean announce = !me.announced && me.completed > 0;
        me.announced |= announce;
        int shared = 0;
        for (Integer r : me.ranks.values()) {
            if (r >= GOOD) shared++;
        }
        for (User other : followers(me)) {
            if (announce) push(other.id, from(me, shared > 0 ? "12" : "13").put("UserNumBusinesses", shared));
            else if (list.length() > 0) push(other.id, new JSONObject().put("Type", "17").put("UserId", me.id));
        }
        return new JSONObject();
    }

    private JSONObject avatar(User me, int type) throws JSONException {
        me.avatar = type;
        print("avatar of user " + me.id + ": " + type);
        for (User other : followers(me)) {
            push(other.id, new JSONObject().put("Type", "19").put("ChangerUserId", me.id).put("NewAvatar", type));
        }
        return new JSONObject();
    }

    // ---- search

    private JSONArray allCategories() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = seed.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            out.put(new JSONObject().put("CatId", c.getString("CatId")).put("EnglishLabel", c.getString("EnglishLabel"))
                    .put("Label", c.getString("Label")).put("Keywords", c.getJSONArray("Keywords")));
        }
        return out;
    }

    private JSONObject defaultCategories() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = seed.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.has("Image")) {
                out.put(new JSONObject().put("Label", c.getString("Label")).put("EnglishLabel", c.getString("EnglishLabel"))
                        .put("CatId", c.getString("CatId")).put("Url", base + c.getString("Image")));
            }
        }
        return new JSONObject().put("Result", out);
    }

    private JSONObject search(User me, String categoryName, final double lat, final double lng) throws JSONException {
        JSONObject cat = category(categoryName);
        print("search '" + categoryName + "' at " + lat + "," + lng + " -> " + (cat == null ? "no category" : cat.getString("EnglishLabel")));
        JSONArray result = new JSONArray();
        JSONArray fof = new JSONArray();
        if (cat != null) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray dir = seed.getJSONArray("directory");
            for (int i = 0; i < dir.length(); i++) {
                if (dir.getJSONObject(i).getString("CatId").equals(cat.getString("CatId"))) found.add(dir.getJSONObject(i));
            }
            if (!Double.isNaN(lat)) {
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                    }
                });
            }
            for (JSONObject d : found) {
                JSONObject numbers = new JSONObject();
                JSONArray phones = d.getJSONArray("phones");
                for (int i = 0; i < phones.length(); i++) numbers.put("" + i, phones.getString(i));
                result.put(new JSONObject().put("business_name", d.getString("business_name"))
                        .put("business_id", d.getString("business_id")).put("address", d.getString("address"))
                        .put("CanonizedNumber", numbers));
            }
            if (me != null && me.book != null) {
                List<String> near = new ArrayList<String>();
                near.add(me.id);
                List<Friend> friends = friends(me);
                for (Friend f : friends) near.add(f.user.id);
                List<String> seen = new ArrayList<String>();
                for (Friend f : friends) {
                    for (Friend ff : friends(f.user)) {
                        if (near.contains(ff.user.id)) continue;
                        for (Biz b : businesses(ff.user.book)) {
                            int r = rank(ff.user, b.id, NON);
                            if (b.cat.getString("CatId").equals(cat.getString("CatId")) && r >= GOOD && !seen.contains(b.id)) {
                                seen.add(b.id);
                                fof.put(new JSONObject().put("IntermediateIntermediateFriend", new JSONObject().put("UserName", f.name))
                                        .put("Business", business(b, ff.user.id, ff.name, r)));
                            }
                        }
                    }
                }
            }
        }
        return new JSONObject().put("Result", result).put("FriendOfFriendResult", fof);
    }

    private static double distance(JSONObject d, double lat, double lng) {
        double dy = d.optDouble("lat") - lat;
        double dx = (d.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
        return dx * dx + dy * dy;
    }

    /** The seed category whose label or a keyword the text holds, or null. */
    private JSONObject category(String text) throws JSONException {
        String t = text.toLowerCase(Locale.ROOT);
        JSONArray all = seed.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (t.contains(c.getString("EnglishLabel").toLowerCase(Locale.ROOT))) return c;
            JSONArray words = c.getJSONArray("Keywords");
            for (int k = 0; k < words.length(); k++) {
                if (t.contains(words.getString(k).toLowerCase(Locale.ROOT))) return c;
            }
        }
        return null;
    }

    // ---- chat, thanks, requests

    private JSONObject conversation(User me, JSONObject body) throws JSONException {
        String id = body.getString("ConversationId");
        JSONObject conv = conversations.get(id);
        if (conv == null) conversations.put(id, conv = new JSONObject().put("ConversationId", id).put("Messages", new JSONArray()));
        conv.put("Participants", body.getJSONArray("Participants"));
        print("conversation " + id + " of " + conv.getJSONArray("Participants"));
        for (String other : others(conv, me)) {
            push(other, new JSONObject().put("Tag", "1").put("Owner", me.id).put("ConversationId", id));
        }
        return conv;
    }

    private JSONObject chatMessage(User me, JSONObject body) throws JSONException {
        String id = body.getString("ConversationId");
        JSONObject conv = conversations.get(id);
        if (conv == null) conversations.put(id, conv = new JSONObject().put("ConversationId", id)
                .put("Messages", new JSONArray()).put("Participants", new JSONArray().put(me.id)));
        JSONObject msg = new JSONObject().put("MessageId", body.getString("MessageId")).put("Author", me.id)
                .put("Content", body.getString("Content")).put("Date", new Date().getTime());
        conv.getJSONArray("Messages").put(msg);
        print("chat " + id + " from " + me.name + ": " + msg.getString("Content"));
        for (String other : others(conv, me)) {
            push(other, new JSONObject().put("Tag", "5").put("Author", me.id).put("MessageId", msg.getString("MessageId"))
                    .put("Content", msg.getString("Content")).put("ConversationId", id));
        }
        return msg;
    }

    private JSONObject conversationOf(String id) throws JSONException {
        JSONObject conv = conversations.get(id);
        return conv != null ? conv
                : new JSONObject().put("ConversationId", id).put("Participants", new JSONArray()).put("Messages", new JSONArray());
    }

    private List<String> others(JSONObject conv, User me) throws JSONException {
        List<String> out = new ArrayList<String>();
        JSONArray p = conv.getJSONArray("Participants");
        for (int i = 0; i < p.length(); i++) {
            if (!p.getString(i).equals(me.id)) out.add(p.getString(i));
        }
        return out;
    }

    private JSONObject thank(User me, String friendId, boolean heart) throws JSONException {
        thanks.add(new JSONObject().put("From", me.id).put("To", friendId).put("Heart", heart).put("Date", new Date().getTime()));
        print((heart ? "heart" : "thanks") + " from " + me.name + " to " + friendId);
        push(friendId, from(me, heart ? "18" : "14"));
        return new JSONObject();
    }

    private JSONObject ask(User me, JSONObject body) throws JSONException {
        asks.add(new JSONObject(body.toString()).put("From", me.id));
        int key = body.getInt("Key");
        String items = body.getJSONArray("Items").toString();
        print("ask " + key + " from " + me.name + " to " + body.getString("UserId") + ": " + items);
        push(body.getString("UserId"), from(me, "" + key).put(key == 15 ? "Categories" : "Business", items));
        return new JSONObject();
    }

    // ---- invites

    private JSONObject sendSms(String userId, JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            print("SMS to " + s.optString("ReceiverPhone") + " (" + s.optString("ReceiverName") + ") from "
                    + s.optString("SenderName") + " " + s.optString("SenderPhone") + ": " + s.optString("Message")
                    + " " + s.optString("MarketUrl"));
            invites.add(new String[] {userId, "ServerSms", s.optString("ReceiverPhone"), s.optString("ReceiverName")});
        }
        return message(list.length() + " SMS sent");
    }

    private JSONObject invite(String userId, String source, JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            invites.add(new String[] {userId, source, s.optString("ReceiverPhone"), s.optString("ReceiverName")});
        }
        boolean nudge = source.startsWith("NUser");
        String plain = nudge ? source.substring(1) : source;
        JSONObject texts = seed.getJSONObject("invites");
        String link;
        try {
            link = "market://details?id=com.selvabex.myheroes&referrer=" + URLEncoder.encode("utm_source=" + plain
                    + "&utm_medium=invite&utm_content=" + userId + (nudge ? "&utm_campaign=nudge" : ""), "UTF-8");
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
        String text = String.format(texts.optString(plain, texts.getString("default")), link);
        print("invite of user " + userId + " by " + source + " for " + list.length() + " contacts: " + text);
        return message(text);
    }

    // ---- helpers

    private Device device(String id) {
        if (!devices.containsKey(id)) devices.put(id, new Device());
        devices.get(id).id = id;
        return devices.get(id);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!norm(phone).isEmpty() && norm(u.phone).equals(norm(phone))) return u;
        }
        return null;
    }

    /** The registered users in the user's book, with the name and phone the book gives them. */
    private List<Friend> friends(User me) throws JSONException {
        List<Friend> out = new ArrayList<Friend>();
        List<String> seen = new ArrayList<String>();
        if (me.book == null) return out;
        for (int i = 0; i < me.book.length(); i++) {
            JSONObject c = me.book.getJSONObject(i);
            JSONArray phones = c.optJSONArray("phones");
            for (int k = 0; phones != null && k < phones.length(); k++) {
                User u = byPhone(phones.optString(k));
                if (u != null && u != me && u.book != null && !seen.contains(u.id)) {
                    seen.add(u.id);
                    Friend f = new Friend();
                    f.user = u;
                    f.name = c.optString("name");
                    f.phone = phones.optString(k);
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** The registered users whose book holds the user's phone. */
    private List<User> followers(User me) throws JSONException {
        List<User> out = new ArrayList<User>();
        for (User u : users.values()) {
            for (Friend f : friends(u)) {
                if (f.user == me) out.add(u);
            }
        }
        return out;
    }

    private List<Biz> businesses(JSONArray book) throws JSONException {
        List<Biz> out = new ArrayList<Biz>();
        for (int i = 0; book != null && i < book.length(); i++) {
            JSONObject c = book.getJSONObject(i);
            JSONObject cat = category(c.optString("name"));
            String phone = norm(first(c.optJSONArray("phones"), 0));
            if (cat != null && !phone.isEmpty()) {
                Biz b = new Biz();
                b.contact = c;
                b.cat = cat;
                b.id = "b" + phone;
                out.add(b);
            }
        }
        return out;
    }

    private static int rank(User u, String businessId, int otherwise) {
        Integer r = u.ranks.get(businessId);
        return r == null ? otherwise : r;
    }

    /** The push body of the types that name their sender. */
    private static JSONObject from(User u, String type) throws JSONException {
        return new JSONObject().put("Type", type).put("UserId", u.id).put("Username", u.name).put("PhoneNumber", u.phone);
    }

    /** Prints the push as GCM would deliver it under "message" (what gcm/PushItem reads). */
    private void push(String userId, JSONObject message) {
        if (!pushes.containsKey(userId)) pushes.put(userId, new ArrayList<String>());
        pushes.get(userId).add(message.toString());
        User u = users.get(userId);
        print("PUSH to " + userId + (u == null ? "" : " (" + u.name + ")") + ": " + message);
    }

    private synchronized void print(String line) {
        printed.add(line);
        System.out.println("[HeroesServer] " + line);
    }

    /** The last 9 digits of a phone number, so that local and international forms match. */
    private static String norm(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    private static String first(JSONArray a, int i) {
        return a == null || a.length() <= i ? "" : a.optString(i);
    }

    private static String rest(String[] p, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < p.length; i++) b.append(i > from ? "/" : "").append(p[i]);
        return b.toString();
    }

    private static JSONObject message(String text) throws JSONException {
        return new JSONObject().put("message", text);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A plain 64x64 placeholder, one colour per image name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
