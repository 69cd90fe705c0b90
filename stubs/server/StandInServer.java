/*
 * Stand-in for the outside servers the app talks to, which cannot be had here: the place-name
 * search service (GeonamesSearch), the elevation service (LocationHelper's GeocodeTask), the
 * siddur API (registration and zmanim push reminders) and the congregation backend (LoginRequest,
 * the app's web pages). JDK only; state is kept in memory while it runs.
 *
 * Start: java stubs/server/StandInServer.java [port]   (or -Dport=N; default 8099; 0 = any free
 * port). Listens on 127.0.0.1 and prints the bound port as the first line on stdout. Data files
 * are read from this file's folder: places.tsv (sample places), congregation.json (congregation
 * data; "{base}" in it becomes http://<Host header>/).
 *
 * Errors (JSON endpoints): a 4xx status with {"error": "message"}.
 *
 * 1. Place search (FULL style)
 *    GET /search?q=TEXT&countryBias=CC&maxRows=N&style=FULL&lang=..&username=..&type=json
 *    -> {"geonames": [{"geonameId": 281184, "name": "Jerusalem", "toponymName": "Jerusalem",
 *        "countryCode": "IL", "adminName1": "Jerusalem", "lat": "31.76904", "lng": "35.21633",
 *        "elevation": 786 (only where known), "srtm3": 786,
 *        "timezone": {"timeZoneId": "Asia/Jerusalem"}}, ...]}
 *    Places whose name holds q (any case); places in countryBias first; at most maxRows (20).
 *
 * 2. Elevation
 *    GET /maps/api/elevation/xml?locations=LAT,LNG&sensor=true -> text/xml
 *    <ElevationResponse><status>OK</status><result><location><lat>..</lat><lng>..</lng></location>
 *    <elevation>..</elevation></result></ElevationResponse>
 *    The elevation is that of the nearest sample place; bad locations give status INVALID_REQUEST.
 *
 * 3. Siddur API (base <server>/siddur/). Success bodies are {"data": ...}.
 *    POST /siddur/register   -> {"data": {"userId": "u1"}}
 *    Every call below takes ?userId=ID (unknown or missing: 401 {"error": "unknown user"}).
 *    GET    /siddur/reminders?userId=ID        -> {"data": [reminder, ...]} (by id)
 *    POST   /siddur/reminders?userId=ID        body: reminder fields -> {"data": reminder}
 *    PUT    /siddur/reminders/{id}?userId=ID   body: fields to change -> {"data": reminder}
 *    DELETE /siddur/reminders/{id}?userId=ID   -> {"data": {"id": id}}
 *    Unknown reminder id: 404 {"error": "no such reminder"}; a body that is not a JSON object: 400.
 *    A reminder holds "id" (integer, given by the server) and these fields of ZmanimPushItem:
 *    zmanId, englishName, hebrewName, locationName, locationGuid, locationCode, latitude,
 *    longitude, elevation, offsetMinutes, timeZone, days ("0,1,2" = Sun, Mon, Tue).
 *    A body may also give "title": it sets englishName and hebrewName where they are not given.
 *    Other body fields are ignored; a field sent as null is removed.
 *
 * 4. Congregation backend (base = the app's baseUrl, e.g. http://127.0.0.1:8099/)
 *    GET  /api/data?account=ID -> congregation.json's object plus "enabled" (true while account
 *         ID is logged in) and "accountId" (ID, when it is a known account).
 *    POST /api/login           body {"uuid": "...", "url": ".."} (url optional, not used)
 *         -> {"login_status": true, "accountId": 1001}; one account per uuid; empty uuid: 400.
 *    POST /api/login/facebook  body {"token": "..."}
 *         -> {"login_status": true, "accountId": 1002}; one account per token;
 *            token "bad" or empty: 401 {"error": "Facebook login refused"}.
 *    GET  /logout.php          ends every login (the web view carries no account), then a page.
 *    Any other GET             a small HTML page (cal.php, members/my-account.php, getapp, ...).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer {
    static final String[] REMINDER_FIELDS = {"zmanId", "englishName", "hebrewName", "locationName",
            "locationGuid", "locationCode", "latitude", "longitude", "elevation", "offsetMinutes",
            "timeZone", "days"};

    static List<String[]> places = new ArrayList<>();
    static String congregationText;

    // Requests are handled one at a time (the server's own dispatcher thread), so plain maps do.
    static final Map<String, TreeMap<Long, Map<String, Object>>> reminders = new HashMap<>();
    static final Map<String, Long> accountsByUuid = new HashMap<>();
    static final Map<String, Long> accountsByToken = new HashMap<>();
    static final Set<Long> loggedIn = new HashSet<>();
    static long nextUser = 1, nextReminder = 1, nextAccount = 1001;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8099);
        String source = System.getProperty("jdk.launcher.sourcefile");
        Path dir = source != null ? Paths.get(source).toAbsolutePath().getParent() : Paths.get("stubs/server");
        for (String line : Files.readAllLines(dir.resolve("places.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) places.add(line.split("\t"));
        }
        congregationText = new String(Files.readAllBytes(dir.resolve("congregation.json")), StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
        System.out.flush();
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (HttpError e) {
            sendJson(ex, e.status, Map.of("error", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex);
        System.err.println(method + " " + ex.getRequestURI());

        if (path.equals("/search") && method.equals("GET")) {
            sendJson(ex, 200, search(q));
        } else if (path.equals("/maps/api/elevation/xml") && method.equals("GET")) {
            send(ex, 200, "text/xml; charset=utf-8", elevation(q.get("locations")));
        } else if (path.equals("/siddur/register") && method.equals("POST")) {
            String userId = "u" + nextUser++;
            reminders.put(userId, new TreeMap<>());
            sendJson(ex, 200, Map.of("data", Map.of("userId", userId)));
        } else if (path.equals("/siddur/reminders") || path.startsWith("/siddur/reminders/")) {
            sendJson(ex, 200, Map.of("data", reminders(ex, path, method, q)));
        } else if (path.equals("/api/data") && method.equals("GET")) {
            Map<String, Object> data = asObject(Json.parse(congregationText.replace("{base}", base(ex))));
            Long account = null;
            try {
                account = Long.valueOf(q.get("account"));
            } catch (NumberFormatException e) {
                // no account given
            }
            data.put("enabled", account != null && loggedIn.contains(account));
            if (account != null && (accountsByUuid.containsValue(account) || accountsByToken.containsValue(account)))
                data.put("accountId", account);
            sendJson(ex, 200, data);
        } else if (path.equals("/api/login") && method.equals("POST")) {
            Object uuid = body(ex).get("uuid");
            if (uuid == null || uuid.toString().isEmpty()) throw new HttpError(400, "uuid missing");
            sendJson(ex, 200, login(accountsByUuid, uuid.toString()));
        } else if (path.equals("/api/login/facebook") && method.equals("POST")) {
            Object token = body(ex).get("token");
            if (token == null || token.toString().isEmpty() || token.equals("bad"))
                throw new HttpError(401, "Facebook login refused");
            sendJson(ex, 200, login(accountsByToken, token.toString()));
        } else if (method.equals("GET")) {
            if (path.equals("/logout.php")) loggedIn.clear();
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Sample Congregation</title></head>"
                    + "<body><h1>Sample Congregation</h1><p>" + path.replace("<", "&lt;") + "</p>"
                    + "<p><a href=\"/\">Home</a></p></body></html>");
        } else {
            throw new HttpError(404, "not found");
        }
    }

    static Map<String, Object> login(Map<String, Long> accounts, String key) {
        Long account = accounts.get(key);
        if (account == null) {
            account = nextAccount++;
            accounts.put(key, account);
        }
        loggedIn.add(account);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("login_status", true);
        result.put("accountId", account);
        return result;
    }

    static Object reminders(HttpExchange ex, String path, String method, Map<String, String> q) throws IOException {
        TreeMap<Long, Map<String, Object>> list = q.get("userId") == null ? null : reminders.get(q.get("userId"));
        if (list == null) throw new HttpError(401, "unknown user");

        if (path.equals("/siddur/reminders")) {
            if (method.equals("GET")) return new ArrayList<>(list.values());
            if (!method.equals("POST")) throw new HttpError(405, "method not allowed");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", nextReminder);
            setFields(item, body(ex));
            list.put(nextReminder++, item);
            return item;
        }

        Map<String, Object> item = null;
        Long id = null;
        try {
            id = Long.valueOf(path.substring("/siddur/reminders/".length()));
            item = list.get(id);
        } catch (NumberFormatException e) {
            // not an id
        }
        if (item == null) throw new HttpError(404, "no such reminder");
        if (method.equals("PUT")) {
            setFields(item, body(ex));
            return item;
        } else if (method.equals("DELETE")) {
            list.remove(id);
            return Map.of("id", id);
        }
        throw new HttpError(405, "method not allowed");
    }

    static void setFields(Map<String, Object> item, Map<String, Object> body) {
        for (String field : REMINDER_FIELDS) {
            if (!body.containsKey(field)) continue;
            if (body.get(field) == null) item.remove(field);
            else item.put(field, body.get(field));
        }
        if (body.get("title") != null) {
            if (!body.containsKey("englishName")) item.put("englishName", body.get("title"));
            if (!body.containsKey("hebrewName")) item.put("hebrewName", body.get("title"));
        }
    }

    /**
     * GeoNames answers with an error status when the username is not valid; this stub reads
     * neither username nor lang, style or type.
     */
    static Map<String, Object> search(Map<String, String> q) {
        String term = q.getOrDefault("q", "").toLowerCase();
        String bias = q.get("countryBias");
        int maxRows = q.get("maxRows") != null ? Integer.parseInt(q.get("maxRows")) : 100;
        List<Object> found = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (String[] p : places) {
            // Only the name is matched, as a substring, and places keep file order. GeoNames
            // searches its name fields and orders by relevance.
            if (term.isEmpty() || !p[1].toLowerCase().contains(term)) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("geonameId", Long.valueOf(p[0]));
            entry.put("name", p[1]);
            entry.put("toponymName", p[2]);
            entry.put("countryCode", p[3]);
            entry.put("adminName1", p[4]);
            entry.put("lat", p[5]);
            entry.put("lng", p[6]);
            if (!p[7].equals("-")) entry.put("elevation", Long.valueOf(p[7]));
            entry.put("srtm3", Long.valueOf(p[8]));
            entry.put("timezone", Map.of("timeZoneId", p[9]));
            (p[3].equals(bias) ? found : others).add(entry);
        }
        found.addAll(others);
        return Map.of("geonames", new ArrayList<>(found.subList(0, Math.min(maxRows, found.size()))));
    }

    static String elevation(String locations) {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n";
        double lat, lng;
        try {
            // Only the first of several "|"-separated locations is answered, where the Google
            // Elevation API gives one result per location.
            String[] parts = locations.split("\\|")[0].split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (Exception e) {
            return head + " <status>INVALID_REQUEST</status>\n</ElevationResponse>\n";
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLat = Double.parseDouble(p[5]) - lat;
            double dLng = (Double.parseDouble(p[6]) - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        String elevation = nearest[7].equals("-") ? nearest[8] : nearest[7];
        return head + " <status>OK</status>\n <result>\n  <location>\n   <lat>" + lat + "</lat>\n   <lng>" + lng
                + "</lng>\n  </location>\n  <elevation>" + Double.parseDouble(elevation) + "</elevation>\n"
                + " </result>\n</ElevationResponse>\n";
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    static Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return asObject(Json.parse(text));
        } catch (RuntimeException e) {
            throw new HttpError(400, "body must be a JSON object");
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asObject(Object value) {
        if (!(value instanceof Map)) throw new IllegalArgumentException("not a JSON object");
        return (Map<String, Object>) value;
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value));
    }

    static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A tiny JSON reader/writer: objects are maps, arrays lists, numbers Long or Double. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("text after JSON value");
            return value;
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        boolean eat(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!eat(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        Object value() {
            space();
            if (eat('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (eat('}')) return map;
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (eat(','));
                expect('}');
                return map;
            }
            if (eat('[')) {
                List<Object> list = new ArrayList<>();
                if (eat(']')) return list;
                do {
                    list.add(value());
                } while (eat(','));
                expect(']');
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
