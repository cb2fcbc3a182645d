// Stand-in backend (stubs/, not part of the app): a small HTTP server on the loopback address that
// answers every method of the app's SandboxOpenAPI and SandboxRestrictedAPI from the boards it
// ships as data (boards.json, static.json), keeping accounts, uploads and collections in memory.
// Nothing paid is ever granted: purchase verification answers unpaid.
// Manual run: see README.md, "Stand-ins" (the argument is the port, 8080 when none is given).
package sandboxserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SandboxServer {
    /** Boards in one page of a board list. */
    static final int PAGE_SIZE = 3;

    private interface Handler {
        Object handle(Request request, Account account, List<String> vars) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }
    }

    /** A reply other than 200 with a JSON body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Account {
        final String id = UUID.randomUUID().toString();
        String username;
        String email;
        String password;
        String pushToken;
        final List<String> properties = new ArrayList<>();
        final Map<String, Map<String, Object>> collections = new LinkedHashMap<>();
    }

    private static final class Upload {
        final Map<String, Object> model = new LinkedHashMap<>();
        byte[] data;
        String type;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Boards boards;
    private final JsonElement statics;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** What the app reported: reports, stats, user and campaign events, palettes, states. */
    public final List<Map<String, Object>> events = new ArrayList<>();
    /** The device state served to the app (static.json's): a run may change it before the app asks. */
    public final JsonObject deviceState;

    public SandboxServer(int port) throws IOException {
        boards = new Boards();
        try (Reader reader = new InputStreamReader(
                SandboxServer.class.getResourceAsStream("static.json"), StandardCharsets.UTF_8)) {
            statics = JsonParser.parseReader(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        deviceState = statics("deviceState").getAsJsonObject();
        addRoutes();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The collections of every account as they stand, by id. */
    public Map<String, Map<String, Object>> collections() {
        Map<String, Map<String, Object>> all = new LinkedHashMap<>();
        for (Account account : tokens.values()) {
            all.putAll(account.collections);
        }
        return all;
    }

    /** The base URL to give the app, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        SandboxServer server = new SandboxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in API at " + server.baseUrl());
    }

    private void addRoutes() {
        // account, auth and device
        route("GET", "token", true, (r, a, v) -> token(new Account()));
        route("GET", "account", false, (r, a, v) -> account(a));
        route("PUT", "account", false, (r, a, v) -> {
            a.username = r.param("username");
            if (!a.properties.contains("USERNAME_IS_SET")) {
                a.properties.add("USERNAME_IS_SET");
            }
            return account(a);
        });
        route("POST", "account/login", false, (r, a, v) -> login(r.param("login").trim(), r.param("password"), a));
        route("POST", "account/password", false, (r, a, v) -> {
            if (a.password == null || !a.password.equals(r.param("current"))) {
                return error(403, "wrong password");
            }
            a.password = r.param("new");
            return acknowledged(true);
        });
        route("POST", "account/recover", false, (r, a, v) ->
                findByEmail(r.param("email")) != null ? acknowledged(true) : error(404, "no such account"));
        route("DELETE", "account", false, (r, a, v) -> {
            tokens.values().removeIf(account -> account == a);
            return acknowledged(true);
        });
        route("PUT", "account/push-token", false, (r, a, v) -> {
            a.pushToken = r.param("token");
            return record(r, a, v);
        });
        route("GET", "device-state", false, (r, a, v) -> deviceState);
        route("POST", "purchases/verify", false, (r, a, v) -> acknowledged(false));
        route("DELETE", "family/membership", false, (r, a, v) -> acknowledged(false));
        route("POST", "family/members", false, (r, a, v) -> error(403, "no active subscription"));
        route("DELETE", "family/members/{}", false, (r, a, v) -> error(403, "no active subscription"));

        // boards
        route("GET", "boards", false, (r, a, v) -> page(r.param("boardId"), tagged(r.param("tags"))));
        route("GET", "boards/trending", false, (r, a, v) -> {
            List<Boards.Board> list = new ArrayList<>(boards.all);
            list.sort(Comparator.comparingInt((Boards.Board b) -> b.popularity).reversed());
            return list(list, r.intParam("limit", list.size()));
        });
        route("GET", "boards/search", false, (r, a, v) -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
            List<Boards.Board> found = new ArrayList<>();
            for (Boards.Board board : tagged(r.param("tags"))) {
                if (board.title.toLowerCase().contains(keyword)
                        || board.tags.stream().anyMatch(tag -> tag.contains(keyword))) {
                    found.add(board);
                }
            }
            return list(found, r.intParam("limit", found.size()));
        });
        route("GET", "boards/{}", false, (r, a, v) -> {
            Boards.Board board = boards.find(v.get(0));
            return board == null ? error(404, "no such board") : board(board);
        });
        route("GET", "boards/{}/similar", false, (r, a, v) -> {
            // the board's related boards, less those the app already lists around it ("exclude": ids)
            List<Boards.Board> related = related(v.get(0), null);
            String exclude = r.param("exclude");
            if (exclude != null) {
                related.removeIf(b -> Arrays.asList(exclude.split(",")).contains(b.id));
            }
            return list(related, r.intParam("limit", 6));
        });
        route("GET", "boards/{}/also-like", false, (r, a, v) -> {
            List<Boards.Board> related = related(v.get(0), r.param("tags"));
            // pages count from 1, as the app asks for its first (AlsoLikeMapper's page 1)
            int number = Math.max(1, r.intParam("page", 1));
            int from = Math.min(related.size(), (number - 1) * PAGE_SIZE);
            int to = Math.min(related.size(), from + PAGE_SIZE);
            Map<String, Object> page = list(related.subList(from, to), PAGE_SIZE);
            page.put("nextCursor", to < related.size() ? String.valueOf(number + 1) : null);
            return page;
        });
        route("GET", "boards/{}/link", false, (r, a, v) -> {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("shareUrl", baseUrl() + "b/" + v.get(0));
            return boards.find(v.get(0)) == null ? error(404, "no such board") : link;
        });
        route("GET", "suggestions", false, (r, a, v) -> suggestions(r.param("query"), r.intParam("limit", 10)));
        route("GET", "hints", false, (r, a, v) -> hints());
        route("GET", "ui-effects/{}", false, (r, a, v) -> {
            JsonElement effect = statics("uiEffects").getAsJsonObject().get(v.get(0));
            return effect == null ? error(404, "no such effect") : effect;
        });
        route("GET", "presets", false, (r, a, v) -> statics("presets"));
        route("GET", "coloring-presets", false, (r, a, v) -> {
            // the presets of the asked types ("FEATURED,PAID"); all when none are given
            JsonObject presets = statics("coloringPresets").getAsJsonObject();
            String types = r.param("types");
            if (types != null && !types.isEmpty()) {
                JsonArray items = new JsonArray();
                for (JsonElement item : presets.getAsJsonArray("items")) {
                    if (Arrays.asList(types.split(",")).contains(item.getAsJsonObject().get("type").getAsString())) {
                        items.add(item);
                    }
                }
                presets.add("items", items);
            }
            return presets;
        });
        route("GET", "collection-templates", false, (r, a, v) -> statics("collectionTemplates"));

        // uploads, shares and transfers
        route("POST", "submissions", false, (r, a, v) -> upload("submissions", null, r.file("boardImg")));
        route("POST", "submissions/{}", false, (r, a, v) -> upload("submissions", v.get(0), r.file("boardImg")));
        route("POST", "shares", false, (r, a, v) -> upload("shares", null, r.file("boardImg")));
        route("POST", "shares/{}", false, (r, a, v) -> upload("shares", v.get(0), r.file("boardImg")));
        route("GET", "shares/{}", false, (r, a, v) -> stored("shares", v.get(0)));
        route("POST", "transfers", false, (r, a, v) -> upload("transfers", null, r.file("file")));
        route("GET", "transfers/{}", false, (r, a, v) -> stored("transfers", v.get(0)));
        route("GET", "files/boards/{}/{}", true, (r, a, v) -> {
            Boards.Board board = boards.find(v.get(0));
            String kind = v.get(1).replace(".png", "");
            if (board == null || !Arrays.asList("color", "gray", "gray-transparent").contains(kind)) {
                return error(404, "no such file");
            }
            return new Reply(200, "image/png", Boards.preview(board, kind));
        });
        route("GET", "files/{}/{}", true, (r, a, v) -> {
            Upload upload = uploads.get(v.get(0) + "/" + v.get(1).replaceAll("\\..*", ""));
            return upload == null ? error(404, "no such file") : new Reply(200, upload.type, upload.data);
        });

        // collections
        route("POST", "collections", false, (r, a, v) -> collection(a, UUID.randomUUID().toString(), r));
        route("PUT", "collections/{}", false, (r, a, v) ->
                a.collections.containsKey(v.get(0)) ? collection(a, v.get(0), r) : error(404, "no such collection"));
        route("DELETE", "collections/{}", false, (r, a, v) ->
                a.collections.remove(v.get(0)) != null ? acknowledged(true) : error(404, "no such collection"));

        // what the app reports: recorded and acknowledged
        for (String path : new String[] {"account/analytics", "account/events", "account/utm", "palettes",
                "boards/{}/palette", "board-states", "stats/boards", "stats/presets", "user-events",
                "campaign-events"}) {
            route(path.equals("account/analytics") ? "DELETE" : "POST", path, false, this::record);
        }
        route("POST", "reports", true, this::record);
        // App Center's logs (errors, their attachments, sessions, events) as its ingestion posts them
        route("POST", "logs", true, this::record);
    }

    private void route(String method, String pattern, boolean open, Handler handler) {
        routes.add(new Route(method, pattern, open, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        try {
            Request request = new Request(exchange);
            result = dispatch(request);
        } catch (RuntimeException e) {
            result = error(400, String.valueOf(e));
        }
        Reply reply = result instanceof Reply ? (Reply) result
                : new Reply(200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object dispatch(Request request) throws IOException {
        Route best = null;
        List<String> vars = null;
        for (Route route : routes) {
            List<String> matched = match(route, request);
            // a literal segment wins over a {} one: "boards/trending" before "boards/{}"
            if (matched != null && (best == null || matched.size() < vars.size())) {
                best = route;
                vars = matched;
            }
        }
        if (best == null) {
            return error(404, "no such method");
        }
        Account account = tokens.get(bearer(request.authorization));
        if (!best.open && account == null) {
            return error(401, "unauthorized");
        }
        return best.handler.handle(request, account, vars);
    }

    private static List<String> match(Route route, Request request) {
        if (!route.method.equals(request.method) || route.pattern.length != request.path.length) {
            return null;
        }
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < route.pattern.length; i++) {
            if (route.pattern[i].equals("{}")) {
                vars.add(request.path[i]);
            } else if (!route.pattern[i].equals(request.path[i])) {
                return null;
            }
        }
        return vars;
    }

    /** The token of an Authorization header, with or without the "Bearer " prefix. */
    private static String bearer(String authorization) {
        return authorization == null ? "" : authorization.replaceFirst("^Bearer\\s+", "").trim();
    }

    private Map<String, Object> token(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("token", token);
        return model;
    }

    private Map<String, Object> account(Account account) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", account.id);
        model.put("username", account.username);
        model.put("email", account.email);
        model.put("properties", account.properties);
        model.put("subscriptionActive", false);
        model.put("familyHost", false);
        model.put("family", new ArrayList<>());
        return model;
    }

    /** Signs in to the account of a known login, or registers an unknown one on this account. */
    private Object login(String login, String password, Account current) {
        Account known = findByEmail(login);
        if (known == null) {
            current.email = login;
            current.password = password;
            return token(current);
        }
        return known.password.equals(password) ? token(known) : error(403, "wrong login or password");
    }

    private Account findByEmail(String email) {
        for (Account account : tokens.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private List<Boards.Board> tagged(String tagsCsv) {
        if (tagsCsv == null || tagsCsv.isEmpty()) {
            return boards.all;
        }
        List<String> tags = Arrays.asList(tagsCsv.split(","));
        List<Boards.Board> list = new ArrayList<>();
        for (Boards.Board board : boards.all) {
            if (board.tags.stream().anyMatch(tags::contains)) {
                list.add(board);
            }
        }
        return list;
    }

    /** Other boards that share a tag with the given one (or with the given tags). */
    private List<Boards.Board> related(String id, String tagsCsv) {
        Boards.Board board = boards.find(id);
        String tags = tagsCsv != null && !tagsCsv.isEmpty() ? tagsCsv
                : board == null ? "" : String.join(",", board.tags);
        List<Boards.Board> list = new ArrayList<>(tags.isEmpty() ? new ArrayList<>() : tagged(tags));
        list.removeIf(b -> b.id.equals(id));
        return list;
    }

    /** A page of boards starting at the cursor board (the start when null); nextCursor is the next page's first board. */
    private Map<String, Object> page(String cursor, List<Boards.Board> list) {
        int from = 0;
        for (int i = 0; cursor != null && !cursor.isEmpty() && i < list.size(); i++) {
            if (list.get(i).id.equals(cursor)) {
                from = i;
            }
        }
        int to = Math.min(list.size(), from + PAGE_SIZE);
        Map<String, Object> page = list(list.subList(from, to), PAGE_SIZE);
        page.put("nextCursor", to < list.size() ? list.get(to).id : null);
        return page;
    }

    private Map<String, Object> list(List<Boards.Board> list, int limit) {
        List<Object> items = new ArrayList<>();
        for (Boards.Board board : list.subList(0, Math.min(limit, list.size()))) {
            items.add(lite(board));
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("items", items);
        model.put("nextCursor", null);
        model.put("src", new HashMap<>());
        return model;
    }

    private Map<String, Object> lite(Boards.Board board) {
        String files = baseUrl() + "files/boards/" + board.id + "/";
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", board.id);
        model.put("previewColorUrl", files + "color.png");
        model.put("previewGrayScaleUrl", files + "gray.png");
        model.put("previewGrayScaleTransparentUrl", files + "gray-transparent.png");
        model.put("properties", board.properties);
        if (board.copyright != null) {
            model.put("copyright", Map.of("name", board.copyright.get("name"), "url", baseUrl()));
        }
        return model;
    }

    private Map<String, Object> board(Boards.Board board) {
        Map<String, Object> model = lite(board);
        // Colour 0, the empty cell (the eraser), comes first, as in the app's own palettes.
        List<Map<String, String>> palette = new ArrayList<>();
        palette.add(Map.of("index", "0", "color", "#FFFFFF"));
        palette.addAll(board.palette);
        model.put("palette", palette);
        model.put("content", board.content);
        return model;
    }

    /** Tags that contain the query, with where the match is, those starting with it first. */
    private Map<String, Object> suggestions(String query, int limit) {
        String q = query == null ? "" : query.toLowerCase();
        List<String> terms = new ArrayList<>();
        for (Boards.Board board : boards.all) {
            for (String tag : board.tags) {
                if (tag.contains(q) && !terms.contains(tag)) {
                    terms.add(tag);
                }
            }
        }
        terms.sort(Comparator.comparing((String tag) -> !tag.startsWith(q)).thenComparing(tag -> tag));
        List<Object> items = new ArrayList<>();
        for (String term : terms.subList(0, Math.min(limit, terms.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("term", term);
            item.put("offset", term.indexOf(q));
            item.put("length", q.length());
            items.add(item);
        }
        return Map.of("items", items);
    }

    /** A hint for each board, shaded from the first colours of its palette. */
    private Map<String, Object> hints() {
        List<Object> items = new ArrayList<>();
        for (Boards.Board board : boards.all) {
            List<String> gradient = new ArrayList<>();
            for (Map<String, String> color : board.palette.subList(0, Math.min(2, board.palette.size()))) {
                gradient.add(color.get("color"));
            }
            Map<String, Object> hint = new LinkedHashMap<>();
            hint.put("board", lite(board));
            hint.put("style", Map.of("gradient", gradient));
            items.add(hint);
        }
        return Map.of("items", items);
    }

    private Object upload(String kind, String id, byte[] data) {
        if (data == null) {
            return error(400, "no file");
        }
        // a known id is updated; an id this server has not seen (it keeps nothing between runs) is taken as new
        id = id == null ? UUID.randomUUID().toString() : id;
        Upload upload = uploads.computeIfAbsent(kind + "/" + id, key -> new Upload());
        boolean gif = data.length > 3 && new String(data, 0, 3, StandardCharsets.ISO_8859_1).equals("GIF");
        upload.data = data;
        upload.type = kind.equals("transfers") ? "application/zip" : gif ? "image/gif" : "image/png";
        String url = baseUrl() + "files/" + kind + "/" + id + (kind.equals("transfers") ? ".zip" : gif ? ".gif" : ".png");
        upload.model.put("id", id);
        if (kind.equals("transfers")) {
            upload.model.put("binaryUrl", url);
        } else {
            upload.model.put("imgUrl", url);
            upload.model.put("animationUrl", gif ? url : null);
            upload.model.put("shareUrl", baseUrl() + "s/" + id);
        }
        return upload.model;
    }

    private Object stored(String kind, String id) {
        Upload upload = uploads.get(kind + "/" + id);
        return upload == null ? error(404, "no such " + kind) : upload.model;
    }

    private Map<String, Object> collection(Account account, String id, Request request) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", id);
        model.put("name", request.param("name"));
        String boardIds = request.param("boardIds");
        model.put("boardIds", boardIds == null || boardIds.isEmpty() ? List.of() : Arrays.asList(boardIds.split(",")));
        account.collections.put(id, model);
        return model;
    }

    private Object record(Request request, Account account, List<String> vars) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("path", String.join("/", request.path));
        event.put("account", account == null ? null : account.id);
        event.put("fields", new HashMap<>(request.params));
        event.put("body", new String(request.body, StandardCharsets.UTF_8));
        synchronized (events) {
            events.add(event);
        }
        return acknowledged(true);
    }

    /** A part of static.json, with "{base}" in its URLs made this server's base URL. */
    private JsonElement statics(String name) {
        return JsonParser.parseString(statics.getAsJsonObject().get(name).toString().replace("{base}", baseUrl()));
    }

    private static Map<String, Object> acknowledged(boolean acknowledged) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("acknowledged", acknowledged);
        return model;
    }

    private Reply error(int status, String description) {
        return new Reply(status, "application/json",
                gson.toJson(Map.of("description", description)).getBytes(StandardCharsets.UTF_8));
    }
}
