/*
 * Stand-in for the course service ("iin service") that com.taldelia.utilities.ApiCall talks to.
 * It is not the real server: a small HTTPS server on localhost that does the service's work over
 * the data file stubs/data/courses.json (users, classes with their modules, progress) and serves
 * the content files in stubs/data/files. Sessions and progress live in memory while it runs.
 */
package com.taldelia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CourseServer {

    private static final String SESSION = "session=";

    private final File root;
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final String baseUrl;

    /**
     * Starts the server on localhost at port (0: any free port) with the PKCS12 key store and
     * password the system properties stub.keystore and stub.password name, over the data under
     * the folder stub.root names; the system property iin.baseUrl then points the app at it.
     */
    public static synchronized CourseServer start(int port) throws Exception {
        CourseServer courseServer = new CourseServer(new File(System.getProperty("stub.root"),
                "data"), port);
        System.setProperty("iin.baseUrl", courseServer.baseUrl);
        return courseServer;
    }

    private CourseServer(File root, int port) throws Exception {
        this.root = root;
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(new File(root, "courses.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        // A connection opened without a request must not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(new File(root, "files"), path.substring(7)));
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            String body = new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8);
            JsonObject reply;
            switch (path) {
                case "/login":
                    reply = login(exchange, parse(body));
                    break;
                case "/logout":
                    sessions.remove(String.valueOf(sessionId(exchange)));
                    reply = status("success");
                    break;
                case "/classes":
                    reply = classes(parse(body));
                    break;
                case "/content":
                    reply = content(exchange, query);
                    break;
                case "/progress":
                    reply = post ? postProgress(body) : progress(query.get("credentialsId"));
                    break;
                case "/servertime":
                    reply = status("success");
                    reply.addProperty("data", System.currentTimeMillis());
                    break;
                case "/forgotusername":
                case "/forgotpassword":
                    reply = forgot(parse(body).get("email"));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json",
                    new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A known user with the right password gets a session; an account marked with an error
     * gets that error; anything else "failed". */
    private JsonObject login(HttpExchange exchange, Map<String, String> form) {
        JsonObject user = findUser(form.get("email"));
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            return status("failed");
        }
        if (user.has("error")) {
            JsonObject reply = status("error");
            reply.add("error", user.get("error"));
            return reply;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION + session + "; Path=/");
        JsonObject clazz = findClass(user.get("classId").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("email", user.get("email").getAsString());
        result.addProperty("credentialId", user.get("credentialId").getAsString());
        result.addProperty("classId", clazz.get("id").getAsString());
        result.addProperty("isAdmin", user.has("isAdmin") && user.get("isAdmin").getAsBoolean());
        if (user.has("adminHash")) {
            result.add("adminHash", user.get("adminHash"));
        }
        result.add("welcome", clazz.get("welcome"));
        result.add("modules", modules(clazz));
        JsonObject reply = status("success");
        reply.add("data", result);
        return reply;
    }

    /** An admin's classes, for the admin's email and password posted in the form. */
    private JsonObject classes(Map<String, String> form) {
        JsonObject user = findUser(form.get("email"));
        if (user == null || !user.has("classes")
                || !user.get("password").getAsString().equals(form.get("password"))) {
            return status("error");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("classes")) {
            JsonObject clazz = findClass(id.getAsString());
            JsonObject item = new JsonObject();
            item.add("id", clazz.get("id"));
            item.add("name", clazz.get("name"));
            list.add(item);
        }
        JsonObject reply = status("success");
        reply.add("data", list);
        return reply;
    }

    /** A class's modules and welcome page, for the session's admin (hash) or student
     * (credentialsId); "100" when there is no live session. */
    private JsonObject content(HttpExchange exchange, Map<String, String> query) {
        JsonObject user = sessions.get(String.valueOf(sessionId(exchange)));
        if (user == null) {
            return error("100");
        }
        String classId = query.get("classId");
        boolean allowed = query.containsKey("hash")
                ? user.has("adminHash") && user.get("adminHash").getAsString().equals(query.get("hash"))
                        && user.getAsJsonArray("classes").contains(new Gson().toJsonTree(classId))
                : user.get("credentialId").getAsString().equals(query.get("credentialsId"))
                        && user.get("classId").getAsString().equals(classId);
        JsonObject clazz = findClass(classId);
        if (!allowed || clazz == null) {
            return error("This class is not available to you.");
        }
        JsonObject result = new JsonObject();
        result.add("modules", modules(clazz));
        result.add("welcome", clazz.get("welcome"));
        JsonObject reply = status("success");
        reply.add("data", result);
        return reply;
    }

    private JsonObject progress(String credentialsId) {
        JsonArray list = new JsonArray();
        synchronized (data) {
            for (JsonElement entry : data.getAsJsonArray("progress")) {
                if (entry.getAsJsonObject().get("credentialsId").getAsString()
                        .equals(credentialsId)) {
                    list.add(entry.deepCopy());
                }
            }
        }
        JsonObject reply = status("success");
        reply.add("data", list);
        return reply;
    }

    /** Stores each posted entry, replacing the one of the same credential and content. */
    private JsonObject postProgress(String body) {
        synchronized (data) {
            JsonArray stored = data.getAsJsonArray("progress");
            for (JsonElement posted : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject entry = posted.getAsJsonObject();
                JsonObject match = null;
                for (JsonElement old : stored) {
                    JsonObject oldEntry = old.getAsJsonObject();
                    if (oldEntry.get("credentialsId").equals(entry.get("credentialsId"))
                            && oldEntry.get("contentId").equals(entry.get("contentId"))) {
                        match = oldEntry;
                    }
                }
                if (match == null) {
                    match = new JsonObject();
                    match.addProperty("_id", "p-" + (stored.size() + 1));
                    match.add("contentId", entry.get("contentId"));
                    match.add("credentialsId", entry.get("credentialsId"));
                    stored.add(match);
                }
                match.add("progress", entry.get("progress"));
            }
        }
        return status("success");
    }

    private JsonObject forgot(String email) {
        JsonObject reply = status("success");
        if (findUser(email) != null) {
            JsonObject result = new JsonObject();
            result.addProperty("email", email);
            reply.add("data", result);
        }
        return reply;
    }

    /** The class's modules, their content paths made into this server's URLs. */
    private JsonArray modules(JsonObject clazz) {
        JsonArray modules = clazz.getAsJsonArray("modules").deepCopy();
        for (JsonElement module : modules) {
            for (JsonElement lecture : module.getAsJsonObject().getAsJsonArray("lectures")) {
                for (JsonElement content : lecture.getAsJsonObject().getAsJsonArray("contents")) {
                    for (String key : new String[] {"url", "ccUrl"}) {
                        String path = content.getAsJsonObject().get(key).getAsString();
                        if (path.startsWith("/")) {
                            content.getAsJsonObject().addProperty(key,
                                    baseUrl + path.substring(1));
                        }
                    }
                }
            }
        }
        return modules;
    }

    private JsonObject findUser(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(
                    String.valueOf(email).trim())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findClass(String id) {
        for (JsonElement clazz : data.getAsJsonArray("classes")) {
            if (clazz.getAsJsonObject().get("id").getAsString().equals(id)) {
                return clazz.getAsJsonObject();
            }
        }
        return null;
    }

    private static String sessionId(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith(SESSION)) {
                return part.trim().substring(SESSION.length());
            }
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = status("error");
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        reply.add("error", error);
        return reply;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
