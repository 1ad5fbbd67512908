/*
 * Stand-in for the portal backend (https://www.techportal.example), which cannot be had here; see the
 * class comment below.
 */
package cn.rendanor.sckjy.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for the portal backend (https://www.techportal.example) that the app talks to:
 * a plain HTTP server on 127.0.0.1 answering every endpoint the
 * app calls from the JSON records and files in a data folder (stubs/data). Every answer is worked
 * out from the request and the records: paging, look-up by id, the achievement search, login with
 * tokens kept in memory, each user's own messages, assessments and files, and marking read.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /**
     * One kind of record: its data file, the key holding its id, and the keys its list rows and
     * its detail answer carry, in that order.
     */
    private static final class Kind {
        final String file;
        final String idKey;
        final String[] listKeys;
        final String[] detailKeys;

        Kind(String file, String idKey, String[] listKeys, String[] detailKeys) {
            this.file = file;
            this.idKey = idKey;
            this.listKeys = listKeys;
            this.detailKeys = detailKeys;
        }
    }

    private static final Kind ARTICLE = new Kind("articles", "id",
            new String[]{"id", "title", "abstract", "cover", "category_id", "created_at"},
            new String[]{"id", "title", "content", "cover", "category_id", "created_at"});
    private static final Kind ACHIEVEMENT = new Kind("achievements", "id",
            new String[]{"id", "name", "abstract", "cover"},
            new String[]{"id", "name", "abstract", "introduction", "cover"});
    private static final Kind EXPERT = new Kind("experts", "id",
            new String[]{"id", "name", "title", "realm"},
            new String[]{"id", "name", "title", "realm", "unit", "introduction"});
    private static final Kind INSTITUTION = new Kind("institutions", "id",
            new String[]{"id", "name", "abstract", "cover"},
            new String[]{"id", "name", "address", "zipcode", "website", "contact", "cover", "introduction"});
    private static final Kind ALLIANCE = new Kind("alliances", "user_id",
            new String[]{"user_id", "name", "cover", "abstract", "keywords"},
            new String[]{"user_id", "name", "address", "zipcode", "website", "contact", "wechat", "cover",
                    "introduction", "business_introduction", "business_images", "honor", "keywords"});
    private static final Kind TRANSFORM = new Kind("transforms", "id",
            new String[]{"id", "name", "status", "abstract"}, new String[]{"id", "name", "introduction"});
    private static final Kind PATENT = new Kind("patents", "id",
            new String[]{"id", "name", "patent_no", "status", "abstract"}, new String[]{"id", "name", "introduction"});
    private static final Kind MESSAGE = new Kind("messages", "id",
            new String[]{"id", "title", "created_at"}, new String[]{"id", "title", "content", "created_at"});
    private static final Kind ASSESSMENT = new Kind("assessments", "id", new String[]{"id", "name", "status"}, null);
    private static final Kind ARCHIVE = new Kind("archives", "id", new String[]{"id", "name"}, null);
    private static final Kind USER = new Kind("users", "id", null, null);

    /** The public paged lists, by path. */
    private static final Map<String, Kind> LISTS = new HashMap<>();
    /** The public detail answers, by path prefix (the id follows it). */
    private static final Map<String, Kind> DETAILS = new LinkedHashMap<>();

    static {
        LISTS.put("/api/achievement", ACHIEVEMENT);
        LISTS.put("/api/display/expert", EXPERT);
        LISTS.put("/api/display/institution", INSTITUTION);
        LISTS.put("/api/display/alliance", ALLIANCE);
        LISTS.put("/api/index/alliance", ALLIANCE);
        LISTS.put("/api/list/transform", TRANSFORM);
        LISTS.put("/api/display/patent", PATENT);
        DETAILS.put("/api/article/", ARTICLE);
        DETAILS.put("/api/achievement/", ACHIEVEMENT);
        DETAILS.put("/api/display/expert/", EXPERT);
        DETAILS.put("/api/display/institution/", INSTITUTION);
        DETAILS.put("/api/display/alliance/", ALLIANCE);
        DETAILS.put("/api/transform/", TRANSFORM);
        DETAILS.put("/api/display/patent/", PATENT);
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File filesDir;
    /** The records of each kind, in id order; messages change their "read" flag in place. */
    private final Map<Kind, List<JsonObject>> records = new HashMap<>();
    private final JsonArray config;
    /** Issued tokens and the user id each stands for. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();

    private BackendServer(int port, File dataDir) throws IOException {
        for (Kind kind : new Kind[]{ARTICLE, ACHIEVEMENT, EXPERT, INSTITUTION, ALLIANCE, TRANSFORM, PATENT,
                MESSAGE, ASSESSMENT, ARCHIVE, USER}) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : read(new File(dataDir, kind.file + ".json"))) {
                list.add(e.getAsJsonObject());
            }
            list.sort(Comparator.comparingInt(o -> o.get(kind.idKey).getAsInt()));
            records.put(kind, list);
        }
        config = read(new File(dataDir, "config.json"));
        filesDir = new File(dataDir, "files").getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1 answering from the records in dataDir.
     *
     * @param port the port to listen on; 0 takes any free one (see getPort)
     */
    public static BackendServer start(int port, File dataDir) {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs the server alone. -Dbackend.port sets the port (8080), -Dbackend.data the data folder
     * (default: stubs/data found from the working directory or one of its parents).
     */
    public static void main(String[] args) {
        String data = System.getProperty("backend.data");
        File dataDir = data != null ? new File(data) : null;
        for (File dir = new File("").getAbsoluteFile(); dataDir == null && dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/data/config.json").isFile()) {
                dataDir = new File(dir, "stubs/data");
            }
        }
        if (dataDir == null) {
            System.err.println("No stubs/data folder found; set -Dbackend.data");
            System.exit(1);
        }
        BackendServer backend = start(Integer.getInteger("backend.port", 8080), dataDir);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort() + " (data " + dataDir + ")");
    }

    private static JsonArray read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/file/") && path.indexOf('/', 12) < 0) {
                sendFile(exchange, new File(filesDir, path.substring(12)));
            } else if (path.startsWith("/static/")) {
                sendFile(exchange, new File(filesDir, path.substring(1)));
            } else {
                answer(exchange, path, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (NumberFormatException e) {
            sendJson(exchange, 400, message("参数错误"));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Integer userId = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        switch (path) {
            case "/api/config":
                sendJson(exchange, 200, config);
                return;
            case "/api/article":
                String category = query.get("category_id");
                List<JsonObject> articles;
                if (category == null) {
                    // Every article, newest first.
                    articles = new ArrayList<>(records.get(ARTICLE));
                    articles.sort(Comparator.comparing((JsonObject o) -> o.get("created_at").getAsString()).reversed());
                } else {
                    int categoryId = Integer.parseInt(category);
                    articles = select(ARTICLE, o -> o.get("category_id").getAsInt() == categoryId);
                }
                sendJson(exchange, 200, page(articles, ARTICLE.listKeys, query));
                return;
            case "/api/search":
                sendJson(exchange, 200, search(query));
                return;
            case "/api/auth/login":
                login(exchange);
                return;
            case "/api/message":
                if (userId == null) {
                    sendJson(exchange, 401, new JsonArray());
                    return;
                }
                // Only "unread" and "read" name a category; any other value selects nothing.
                String wanted = query.get("category");
                synchronized (records) {
                    sendJson(exchange, 200, page(select(MESSAGE, o -> o.get("user_id").getAsInt() == userId
                            && (o.get("read").getAsBoolean() ? "read" : "unread").equals(wanted)), MESSAGE.listKeys, query));
                }
                return;
            case "/api/assessment":
            case "/api/archive/person":
                Kind kind = path.equals("/api/assessment") ? ASSESSMENT : ARCHIVE;
                if (userId == null || !String.valueOf(userId).equals(query.get("user_id"))) {
                    sendJson(exchange, 401, new JsonArray());
                    return;
                }
                sendJson(exchange, 200, page(select(kind, o -> o.get("user_id").getAsInt() == userId), kind.listKeys, query));
                return;
        }
        if (LISTS.containsKey(path)) {
            Kind kind = LISTS.get(path);
            sendJson(exchange, 200, page(records.get(kind), kind.listKeys, query));
        } else if (path.startsWith("/api/message/")) {
            if (userId == null) {
                sendJson(exchange, 401, message("请先登录"));
                return;
            }
            synchronized (records) {
                JsonObject found = find(MESSAGE, path.substring(13));
                if (found == null || found.get("user_id").getAsInt() != userId) {
                    sendJson(exchange, 404, message("消息不存在"));
                    return;
                }
                found.addProperty("read", true);
                sendJson(exchange, 200, pick(found, MESSAGE.detailKeys));
            }
        } else {
            for (Map.Entry<String, Kind> entry : DETAILS.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    JsonObject found = find(entry.getValue(), path.substring(entry.getKey().length()));
                    if (found == null) {
                        sendJson(exchange, 404, message("记录不存在"));
                    } else {
                        sendJson(exchange, 200, pick(found, entry.getValue().detailKeys));
                    }
                    return;
                }
            }
            sendJson(exchange, 404, message("接口不存在"));
        }
    }

    /**
     * The achievements whose name or introduction (without its tags) contains the words; all of
     * them without topic or words. Here limit is the last index of the page, inclusive.
     */
    private JsonObject search(Map<String, String> query) {
        String topic = query.get("topic");
        String words = query.get("words");
        boolean all = topic == null || topic.isEmpty() || words == null || words.isEmpty();
        List<JsonObject> found = select(ACHIEVEMENT, o -> all || o.get("name").getAsString().contains(words)
                || o.get("introduction").getAsString().replaceAll("<[^>]*>", "").contains(words));
        JsonObject answer = new JsonObject();
        if (found.isEmpty()) {
            answer.addProperty("res", "empty result");
            return answer;
        }
        int offset = intParam(query, "offset", 0);
        int last = intParam(query, "limit", found.size() - 1);
        JsonObject res = new JsonObject();
        res.add("data", slice(found, offset, last + 1 - offset, new String[]{"id", "name", "introduction"}));
        answer.add("res", res);
        return answer;
    }

    /** POST {"username","password"} (the password as SHA-1 hex); a match gets a fresh token. */
    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, message("请使用POST"));
            return;
        }
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            sendJson(exchange, 400, message("参数错误"));
            return;
        }
        String username = body.has("username") ? body.get("username").getAsString() : null;
        String password = body.has("password") ? body.get("password").getAsString() : null;
        for (JsonObject user : records.get(USER)) {
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.get("id").getAsInt());
                JsonObject answer = new JsonObject();
                answer.add("user_id", user.get("id"));
                answer.add("name", user.get("name"));
                answer.addProperty("token", token);
                sendJson(exchange, 200, answer);
                return;
            }
        }
        sendJson(exchange, 401, message("用户名或密码错误"));
    }

    private List<JsonObject> select(Kind kind, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : records.get(kind)) {
            if (test.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The record whose id is the given text, or null (also for an id that is not a number). */
    private JsonObject find(Kind kind, String id) {
        for (JsonObject o : records.get(kind)) {
            if (o.get(kind.idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The page [offset, offset+limit) of the list; without offset it starts at 0, without limit it runs to the end. */
    private static JsonArray page(List<JsonObject> list, String[] keys, Map<String, String> query) {
        return slice(list, intParam(query, "offset", 0), intParam(query, "limit", list.size()), keys);
    }

    private static JsonArray slice(List<JsonObject> list, int offset, int limit, String[] keys) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(offset, 0); i < list.size() && i < offset + limit; i++) {
            array.add(pick(list.get(i), keys));
        }
        return array;
    }

    /** The given keys of the record, in that order; keys the record lacks are left out. */
    private static JsonObject pick(JsonObject record, String[] keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (record.has(key)) {
                o.add(key, record.get(key));
            }
        }
        return o;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // OkHttp leaves '+' as is, so it stands for itself here, not for a space.
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The file's bytes, if it lies inside the files folder; otherwise 404. */
    private void sendFile(HttpExchange exchange, File file) throws IOException {
        File canonical = file.getCanonicalFile();
        if (!canonical.isFile() || !canonical.getPath().startsWith(filesDir.getPath() + File.separator)) {
            sendJson(exchange, 404, message("文件不存在"));
            return;
        }
        byte[] bytes = Files.readAllBytes(canonical.toPath());
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        send(exchange, 200, png ? "image/png" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
