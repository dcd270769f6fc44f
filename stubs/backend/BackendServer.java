// Stand-in for the app's backend, which can't be had here: a small working server on this
// machine (JDK HTTP server) with the leaderboard (lboard.php), data export and import (sync.php),
// the latest version (version.php) and the privacy policy page. Data is kept while it runs.
// Start: java -cp target/classes backend.BackendServer [port] [latest version]
package backend;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    private static final String OK = "<response><OK></response>";
    private static final String REQUEST_ERROR = "<response>REQUEST_ERROR</response>";
    private static final String LOGIN_EXISTS = "<response>DATA_ERROR: Login exists</response>";
    private static final String NAME_EXISTS = "<response>DATA_ERROR: Name exists</response>";
    private static final String NO_USER = "<response>DATA_ERROR: User not found</response>";

    private final Map<String, String[]> users = new HashMap<>(); // uid -> {md5 password, name}
    private final Map<String, Integer> scores = new HashMap<>(); // uid + "\n" + app -> score
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, String> blobs = new HashMap<>(); // app + "\n" + key -> data
    private final HttpServer server;
    private int latestVersion;

    public BackendServer(int port, int latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lboard.php", exchange -> answer(exchange, leaderboard(form(exchange))));
        server.createContext("/sync.php", exchange -> answer(exchange, sync(form(exchange))));
        server.createContext("/version.php", exchange -> answer(exchange, "<response>" + this.latestVersion + "</response>"));
        server.createContext("/policy/jumps_policy.html", exchange -> answer(exchange,
                "<html><body><h1>Privacy policy</h1><p>Data is kept only to run the leaderboard and the data export.</p></body></html>"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 285;
        new BackendServer(port, version).start();
        System.out.println("Backend listening on http://localhost:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setLatestVersion(int version) {
        latestVersion = version;
    }

    private synchronized String leaderboard(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        String uid = p.getOrDefault("uid", "");
        switch (act) {
            case "reg": {
                String name = decodeName(p.get("name"));
                String pwd = p.getOrDefault("pwd", "");
                if (uid.isEmpty() || pwd.isEmpty() || name.isEmpty())
                    return REQUEST_ERROR;
                String[] user = users.get(uid);
                if (user != null)
                    return user[0].equals(pwd) && user[1].equals(name) ? OK : LOGIN_EXISTS;
                if (nameTaken(name, uid))
                    return NAME_EXISTS;
                users.put(uid, new String[]{pwd, name});
                return OK;
            }
            case "login": {
                String[] user = users.get(uid);
                if (user == null || !user[0].equalsIgnoreCase(p.getOrDefault("pwd", "")))
                    return NO_USER;
                return "<response><OK><name>" + encodeName(user[1]) + "</name></response>";
            }
            case "setscore": {
                if (!users.containsKey(uid))
                    return NO_USER;
                try {
                    scores.put(uid + "\n" + p.getOrDefault("app", ""), Integer.parseInt(p.getOrDefault("score", "").trim()));
                } catch (NumberFormatException e) {
                    return REQUEST_ERROR;
                }
                return OK;
            }
            case "chname": {
                String name = decodeName(p.get("name"));
                if (name.isEmpty())
                    return REQUEST_ERROR;
                if (!users.containsKey(uid))
                    return NO_USER;
                if (nameTaken(name, uid))
                    return NAME_EXISTS;
                users.get(uid)[1] = name;
                return OK;
            }
            case "friends": {
                String uid1 = p.getOrDefault("uid1", "");
                String uid2 = p.getOrDefault("uid2", "");
                if (!users.containsKey(uid1) || !users.containsKey(uid2) || uid1.equals(uid2))
                    return NO_USER;
                friends.computeIfAbsent(uid1, k -> new LinkedHashSet<>()).add(uid2);
                return OK;
            }
            case "getscorefriends": {
                if (!users.containsKey(uid))
                    return NO_USER;
                List<String> rows = new ArrayList<>();
                rows.add(uid);
                rows.addAll(friends.getOrDefault(uid, new LinkedHashSet<>()));
                return scoreList(rows, p.getOrDefault("app", ""));
            }
            case "getscoreglobal":
                return scoreList(new ArrayList<>(users.keySet()), p.getOrDefault("app", ""));
            default:
                return REQUEST_ERROR;
        }
    }

    private boolean nameTaken(String name, String uid) {
        for (Map.Entry<String, String[]> user : users.entrySet()) {
            if (!user.getKey().equals(uid) && user.getValue()[1].equals(name))
                return true;
        }
        return false;
    }

    /** Users with a score for the app, highest first (then by name), at most 100. */
    private String scoreList(List<String> uids, String app) {
        List<String> scored = new ArrayList<>();
        for (String uid : uids) {
            if (scores.containsKey(uid + "\n" + app))
                scored.add(uid);
        }
        scored.sort((a, b) -> {
            int byScore = Integer.compare(scores.get(b + "\n" + app), scores.get(a + "\n" + app));
            return byScore != 0 ? byScore : users.get(a)[1].compareTo(users.get(b)[1]);
        });
        StringBuilder body = new StringBuilder("<response><OK>");
        for (int i = 0; i < scored.size() && i < 100; i++) {
            String uid = scored.get(i);
            body.append(i == 0 ? "" : "<next>").append("<name>").append(encodeName(users.get(uid)[1]))
                    .append("</name><score>").append(scores.get(uid + "\n" + app)).append("</score>");
        }
        return body.append("</response>").toString();
    }

    private synchronized String sync(Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        String key = p.getOrDefault("key", "");
        String app = p.getOrDefault("app", "");
        if (key.isEmpty() || app.isEmpty())
            return "<response>ERROR</response>";
        if (act.equals("export") && p.containsKey("data")) {
            blobs.put(app + "\n" + key, p.get("data"));
            return "<response>OK</response>";
        }
        if (act.equals("import")) {
            String data = blobs.get(app + "\n" + key);
            return data == null ? "<response>NODATA</response>" : "<response>" + data + "</response>";
        }
        return "<response>ERROR</response>";
    }

    private static String decodeName(String value) {
        try {
            return new String(Base64.getMimeDecoder().decode(value == null ? "" : value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String encodeName(String name) {
        return Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean html = body.startsWith("<html>");
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
