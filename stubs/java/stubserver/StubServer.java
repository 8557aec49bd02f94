// Stand-in for the club's "Tellavio" server (REST API, GraphQL endpoint, CDN, uploads, login
// confirmations), because the real server is not reachable from here. In-memory state, seeded from
// stubs/server-data.json; every answer is computed from that state and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int PORT = 8089;
    private static StubServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private JsonObject state;
    private final Map<String, JsonObject> devices = new HashMap<>();   // "appId/deviceId" -> device
    private final Map<String, JsonObject> jwts = new HashMap<>();      // JWT -> device
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> confirmations = new ArrayList<>();

    private StubServer() throws IOException {
        seed = JsonParser.parseString(Files.readString(Path.of("stubs/server-data.json"))).getAsJsonObject();
        reset();
    }

    /** Starts the server once per JVM (127.0.0.1:8089) and returns it; its thread is a daemon, so it ends with the JVM. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", s::handle);
                Thread starter = new Thread(server::start); // the dispatcher thread inherits its daemon flag
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public synchronized void reset() {
        state = seed.deepCopy();
        devices.clear();
        jwts.clear();
        uploads.clear();
        confirmations.clear();
    }

    /** The registered device (fields deviceId, secret, pin, adminDevice, pushToken, activated, badges, ...) or null. */
    public synchronized JsonObject device(String appId, String deviceId) {
        return devices.get(appId + "/" + deviceId);
    }

    public synchronized String pushToken(String appId, String deviceId) {
        JsonObject d = device(appId, deviceId);
        return d == null || !d.has("pushToken") ? null : d.get("pushToken").getAsString();
    }

    /** Bytes of the upload PUTs, keyed by path ("uploads/..."). */
    public synchronized Map<String, byte[]> uploads() {
        return new HashMap<>(uploads);
    }

    /** Ids of the GET confirm/<id> calls, in order. */
    public synchronized List<String> confirmations() {
        return new ArrayList<>(confirmations);
    }

    /** The live state: apps, lists, users (temporary users are added here), pages. */
    public synchronized JsonObject state() {
        return state;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Object answer;
            try {
                synchronized (this) {
                    answer = route(ex.getRequestMethod(), ex.getRequestURI().getPath().substring(1), q, body, bearer);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = 500;
            }
            byte[] out = answer instanceof byte[] ? (byte[]) answer
                    : answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8)
                    : answer instanceof JsonElement ? gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8) : null;
            ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                    : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : answer instanceof Integer ? (Integer) answer : 200, out == null ? -1 : out.length);
            if (out != null)
                ex.getResponseBody().write(out);
        }
    }

    /** Answer: JsonElement (JSON), String (HTML), byte[] (PNG), Integer (status without body), null (404). */
    private Object route(String method, String path, Map<String, String> q, byte[] body, String bearer) {
        String[] p = path.split("/");
        if (path.startsWith("api/apps/") && p.length >= 4) {
            JsonObject app = apps().getAsJsonObject(p[2]);
            if (app == null)
                return null;
            if (p.length == 4)
                return p[3].equals("specification") ? spec(app) : p[3].equals("beacons") ? beacons(app) : null;
            if (!p[3].equals("devices"))
                return null;
            if (p.length == 5 && method.equals("POST"))
                return register(p[2], p[4], q.get("secret"));
            JsonObject device = devices.get(p[2] + "/" + p[4]);
            if (device == null)
                return null;
            if (p.length == 5)
                return deviceInfo(device);
            if (p[5].equals("activate"))
                return activate(app, device, q.get("type"), q.get("id"));
            if (p[5].equals("pushtoken")) {
                device.addProperty("pushToken", q.get("token"));
                return 204;
            }
            return null;
        }
        if (path.equals("api/token")) {
            for (JsonObject d : devices.values()) {
                if (d.get("secret").getAsString().equals(q.get("secret"))) {
                    String jwt = "jwt-" + UUID.randomUUID();
                    jwts.put(jwt, d);
                    return obj("token", jwt);
                }
            }
            return 401;
        }
        if (path.startsWith("api/components/") && p.length == 4)
            return component(p[2], p[3], q);
        if (path.equals("graphql"))
            return graphql(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), bearer);
        if (path.startsWith("cdn/assets/menuicons/") || path.startsWith("images/"))
            return png(p[p.length - 1].hashCode() & 0xFFFFFF);
        if (path.startsWith("cdn/") && path.endsWith("/metadata/aosSplashScreenIcon.png")) {
            JsonObject app = apps().getAsJsonObject(p[1]);
            if (app == null)
                return null;
            JsonObject c = app.getAsJsonObject("appColor");
            return png(c.get("r").getAsInt() << 16 | c.get("g").getAsInt() << 8 | c.get("b").getAsInt());
        }
        if (path.startsWith("uploads/") && method.equals("PUT")) {
            uploads.put(path, body);
            return 200;
        }
        if (p[0].equals("confirm") && p.length == 2) {
            confirmations.add(p[1]);
            return "<html><body>Anmeldung bestätigt</body></html>";
        }
        if (p[0].equals("pages") && p.length == 2) {
            JsonElement page = state.getAsJsonObject("pages").get(p[1]);
            return page == null ? null : page.getAsString();
        }
        return null;
    }

    private JsonObject register(String appId, String deviceId, String secret) {
        JsonObject d = devices.get(appId + "/" + deviceId);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("appId", appId);
            d.addProperty("deviceId", deviceId);
            d.addProperty("secret", secret);
            d.addProperty("pin", String.valueOf(1000 + random.nextInt(9000)));
            d.addProperty("adminDevice", false);
            d.addProperty("connectToken", UUID.randomUUID().toString());
            d.add("webToken", obj("tokenValue", UUID.randomUUID().toString()));
            d.add("activated", new JsonArray());
            d.add("badges", apps().getAsJsonObject(appId).get("badges").deepCopy());
            devices.put(appId + "/" + deviceId, d);
        }
        return deviceInfo(d);
    }

    /** Device fields plus the app's components; components activated for the device are PUBLIC. */
    private JsonObject deviceInfo(JsonObject d) {
        JsonObject info = copy(d, "deviceId", "pin", "adminDevice", "connectToken", "webToken");
        JsonArray components = componentRefs(apps().getAsJsonObject(d.get("appId").getAsString()));
        for (JsonElement c : components) {
            if (d.getAsJsonArray("activated").contains(c.getAsJsonObject().get("name")))
                c.getAsJsonObject().addProperty("state", "PUBLIC");
        }
        info.add("components", components);
        return info;
    }

    private JsonObject spec(JsonObject app) {
        JsonObject spec = copy(app, "name", "groupId", "appColor");
        spec.add("components", componentRefs(app));
        return spec;
    }

    private JsonArray componentRefs(JsonObject app) {
        JsonArray refs = new JsonArray();
        for (JsonElement c : app.getAsJsonArray("components"))
            refs.add(copy(c.getAsJsonObject(), "name", "ref", "iconSet", "icon", "title", "type", "state"));
        return refs;
    }

    private JsonArray beacons(JsonObject app) {
        JsonArray beacons = new JsonArray();
        for (JsonElement b : app.getAsJsonArray("beacons"))
            beacons.add(copy(b.getAsJsonObject(), "id", "uuid", "majorVersion", "minorVersion"));
        return beacons;
    }

    /** Activates the components named by the beacon for this device. */
    private JsonObject activate(JsonObject app, JsonObject device, String type, String id) {
        JsonObject beacon = "beacon".equals(type) ? find(app.getAsJsonArray("beacons"), "id", id) : null;
        JsonObject answer = obj("success", beacon != null);
        if (beacon != null) {
            JsonArray names = beacon.getAsJsonArray("components");
            for (JsonElement name : names) {
                if (!device.getAsJsonArray("activated").contains(name))
                    device.getAsJsonArray("activated").add(name);
            }
            answer.add("activatedComponents", names.deepCopy());
            answer.add("deviceInfo", deviceInfo(device));
        }
        return answer;
    }

    private JsonObject component(String kind, String ref, Map<String, String> q) {
        if (kind.equals("list")) {
            JsonElement list = state.getAsJsonObject("lists").get(ref);
            if (list == null)
                return null;
            JsonObject answer = list.getAsJsonObject().deepCopy();
            answer.addProperty("id", ref);
            return answer;
        }
        JsonObject c = null;
        for (Map.Entry<String, JsonElement> app : apps().entrySet()) {
            JsonObject found = find(app.getValue().getAsJsonObject().getAsJsonArray("components"), "ref", ref);
            if (found != null && found.get("type").getAsString().equalsIgnoreCase(kind))
                c = found;
        }
        if (c == null)
            return null;
        switch (kind) {
            case "application":
                JsonObject answer = obj("url", c.get("url").getAsString() + "?appId=" + q.get("appId") + "&deviceId=" + q.get("deviceId"));
                answer.add("helpPageUrl", c.get("helpPageUrl"));
                return answer;
            case "resourceupload":
                answer = copy(c, "url");
                answer.add("htmlHelpUrl", c.get("helpPageUrl"));
                return answer;
            case "profile":
                return obj("dynamicPageUrl", c.get("url").getAsString());
            default:
                return null;
        }
    }

    /** The six operations of the app, chosen by operationName; the bearer is a device JWT or a user's activation token. */
    private JsonObject graphql(JsonObject request, String bearer) {
        String op = request.has("operationName") ? request.get("operationName").getAsString() : "";
        JsonObject vars = request.get("variables") instanceof JsonObject ? request.getAsJsonObject("variables") : new JsonObject();
        JsonObject device = bearer == null ? null : jwts.get(bearer);
        JsonObject user = bearer == null ? null : find(users(), "activationToken", bearer);
        JsonObject target = op.equals("AssignAdminDevice")
                ? devices.get(vars.get("appId").getAsString() + "/" + vars.get("deviceId").getAsString()) : null;
        JsonObject data = new JsonObject();
        if (op.equals("getBadges") && device != null) {
            JsonArray badges = new JsonArray();
            int total = 0;
            for (Map.Entry<String, JsonElement> b : device.getAsJsonObject("badges").entrySet()) {
                badges.add(badge(b.getKey(), b.getValue().getAsInt()));
                total += b.getValue().getAsInt();
            }
            badges.add(badge("totalCount", total));
            data.add("getBadges", badges);
        } else if (op.equals("whoami") && user != null) {
            data.add("whoami", obj("user", copy(user, "username", "email", "currentAppId", "lastLogin")));
        } else if (op.equals("GetProjectSpecification") && user != null) {
            data.add("getProjectSpecification", head(user.get("currentAppId").getAsString()));
        } else if (op.equals("currentProjectSpecification") && (user != null || device != null)) {
            data.add("projectSpec_projectSpecification", head(vars.get("appId").getAsString()));
        } else if (op.equals("AssignAdminDevice") && user != null && user.get("admin").getAsBoolean()
                && user.get("currentAppId").equals(vars.get("appId")) && target != null
                && target.get("secret").equals(vars.get("deviceSecret"))) {
            target.addProperty("adminDevice", true);
            data.add("security_app_assign_admin", obj("adminDevice", true));
        } else if (op.equals("createTemporaryUser") && user != null) {
            JsonObject tmp = obj("username", "tmp-" + Integer.toHexString(random.nextInt()));
            tmp.addProperty("password", UUID.randomUUID().toString());
            tmp.add("currentAppId", user.get("currentAppId"));
            tmp.addProperty("admin", false);
            users().add(tmp);
            data.add("security_create_temporary_technical_user", copy(tmp, "username", "password", "currentAppId"));
        } else {
            JsonArray errors = new JsonArray();
            errors.add(obj("message", "Abgelehnt: " + op + " (unbekannte Operation, fehlendes Token oder keine Berechtigung)"));
            return obj("errors", errors);
        }
        return obj("data", data);
    }

    private JsonObject head(String appId) {
        JsonObject app = apps().getAsJsonObject(appId);
        return app == null ? null : copy(app, "name", "groupId", "portalAppName");
    }

    private static JsonObject badge(String component, int count) {
        JsonObject b = obj("component", component);
        b.addProperty("badge", count);
        return b;
    }

    private JsonObject apps() {
        return state.getAsJsonObject("apps");
    }

    private JsonArray users() {
        return state.getAsJsonArray("users");
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys)
            to.add(key, from.has(key) ? from.get(key).deepCopy() : null);
        return to;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean)
            o.addProperty(key, (Boolean) value);
        else if (value instanceof JsonElement)
            o.add(key, (JsonElement) value);
        else
            o.addProperty(key, (String) value);
        return o;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A 48x48 PNG in one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                image.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
