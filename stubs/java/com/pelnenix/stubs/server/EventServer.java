package com.pelnenix.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the event platform's server, which is not here: an HTTP server on loopback that
 * answers the calls the app makes from its own state in memory, seeded from stubs/data/event.json.
 * It keeps each user's schedule, the limited sessions' seats and approval requests, the feed
 * items' flags, the attendees (sign-in checks their names and registration code) and uploaded
 * files.
 */
public class EventServer implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final JsonNode seed;
    private final ArrayNode attendees;
    private final Map<String, Set<String>> schedules = new HashMap<>();
    private final Map<String, Set<String>> reservations = new HashMap<>();
    private final Map<String, Set<String>> approvalRequests = new HashMap<>();
    private final Map<String, Set<String>> flags = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int forms;

    public EventServer(int port) throws IOException {
        seed = JSON.readTree(new File("stubs/data/event.json"));
        attendees = (ArrayNode) seed.get("attendees").deepCopy();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The file stored under the storage URI, or null.
     */
    public synchronized byte[] getStoredFile(String storageUri) {
        return files.get(storageUri);
    }

    private static Set<String> of(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String user = query.getOrDefault("user", "");
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object answer;
        if (path[0].equals("uploads")) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.length < 3 || !path[0].equals("events")) {
            answer = 404;
        } else {
            String eventUrl = base + "/events/" + path[1] + "/";
            String id = path.length > 3 ? path[3] : "";
            switch (path[2]) {
                case "sync":
                    answer = sync(user);
                    break;
                case "auth":
                    answer = id.isEmpty() ? challenge("names", eventUrl) : signIn(JSON.readTree(body), eventUrl, id);
                    break;
                case "schedule":
                    if (method.equals("DELETE")) {
                        of(schedules, user).remove(id);
                    } else {
                        of(schedules, user).add(id);
                    }
                    answer = JSON.createObjectNode().put("status", "ok");
                    break;
                case "sessions":
                    answer = reserve(findSession(id), user, method.equals("DELETE"));
                    break;
                case "feed-items":
                    answer = flag(id, user, Boolean.parseBoolean(parseForm(new String(body, StandardCharsets.UTF_8)).get("flag")));
                    break;
                case "attendees":
                    answer = registerAttendee(user);
                    break;
                case "upload-form":
                    ObjectNode form = JSON.createObjectNode().put("uri", base + "/uploads");
                    form.putObject("headers").put("Storage-URI", "storage://uploads/" + ++forms);
                    answer = form;
                    break;
                default:
                    answer = 404;
            }
        }
        int status = answer instanceof Integer ? (Integer) answer : 200;
        byte[] text = (answer instanceof Integer ? "{\"error\": " + answer + "}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, text.length);
        exchange.getResponseBody().write(text);
        exchange.close();
    }

    private ObjectNode sync(String user) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode objects = answer.putArray("objects");
        for (JsonNode session : seed.get("sessions")) {
            ObjectNode object = ((ObjectNode) session.deepCopy()).put("type", "session");
            objects.add(object);
            if (of(reservations, session.get("oid").asText()).size() >= session.path("seats").asInt(Integer.MAX_VALUE)) {
                object.put("session_state", "full");
            }
        }
        seed.get("settings").fields().forEachRemaining(setting -> objects.addObject()
                .put("type", "setting").put("name", setting.getKey()).put("value", setting.getValue().asText()));
        for (JsonNode item : seed.get("feed_items")) {
            objects.add(feedItem(item, user));
        }
        for (String session : of(schedules, user)) {
            objects.addObject().put("type", "schedule").put("user_ident", user).put("session_oid", session);
        }
        for (JsonNode session : seed.path("invitations").path(user)) {
            objects.addObject().put("type", "invitation").put("session_oid", session.asText()).put("state", "pending");
        }
        return answer;
    }

    private static ObjectNode challenge(String type, String eventUrl) {
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("challenge").put("type", type).put("url", eventUrl + "auth/" + type);
        return answer;
    }

    /**
     * Names first, then the registration code of the attendee so named; a wrong answer to the
     * challenge posted to is refused.
     */
    private Object signIn(JsonNode payload, String eventUrl, String type) {
        JsonNode answers = payload.path("answers");
        for (JsonNode attendee : attendees) {
            if (attendee.path("first_name").asText().equalsIgnoreCase(answers.path("names").path("first_name").asText().trim())
                    && attendee.path("last_name").asText().equalsIgnoreCase(answers.path("names").path("last_name").asText().trim())) {
                if (!type.equals("regcode")) {
                    return challenge("regcode", eventUrl);
                }
                if (!attendee.path("registration_code").asText().equals(answers.path("regcode").path("registration_code").asText().trim())) {
                    return 401;
                }
                ObjectNode answer = JSON.createObjectNode().put("redirect_url", payload.path("redirect_url").asText());
                answer.putObject("user").put("ident", attendee.get("ident").asText()).put("name", attendee.get("name").asText());
                return answer;
            }
        }
        return 401;
    }

    private JsonNode findSession(String oid) {
        for (JsonNode session : seed.get("sessions")) {
            if (session.get("oid").asText().equals(oid)) {
                return session;
            }
        }
        return null;
    }

    /**
     * A seat is reserved while one is free; a session that needs approval holds the request
     * instead; with no seat left the session is full. Cancelling frees the seat.
     */
    private Object reserve(JsonNode session, String user, boolean cancel) {
        if (session == null) {
            return 404;
        }
        String oid = session.get("oid").asText();
        String status;
        if (cancel) {
            of(reservations, oid).remove(user);
            of(approvalRequests, oid).remove(user);
            of(schedules, user).remove(oid);
            status = "cancelled";
        } else if (of(reservations, oid).contains(user)) {
            status = "reserved";
        } else if (session.path("approval").asBoolean()) {
            of(approvalRequests, oid).add(user);
            status = "pending";
        } else if (of(reservations, oid).size() < session.path("seats").asInt(Integer.MAX_VALUE)) {
            of(reservations, oid).add(user);
            of(schedules, user).add(oid);
            status = "reserved";
        } else {
            status = "full";
        }
        return JSON.createObjectNode().put("status", status);
    }

    private ObjectNode feedItem(JsonNode item, String user) {
        return ((ObjectNode) item.deepCopy()).put("type", "feed_item")
                .put("flag_includes_you", of(flags, item.get("oid").asText()).contains(user));
    }

    private Object flag(String oid, String user, boolean flag) {
        for (JsonNode item : seed.get("feed_items")) {
            if (item.get("oid").asText().equals(oid)) {
                if (flag) {
                    of(flags, oid).add(user);
                } else {
                    of(flags, oid).remove(user);
                }
                return feedItem(item, user);
            }
        }
        return 404;
    }

    /**
     * Answers with the attendee of that ident, or a new guest attendee.
     */
    private ObjectNode registerAttendee(String user) {
        JsonNode found = null;
        for (JsonNode attendee : attendees) {
            if (attendee.get("ident").asText().equals(user)) {
                found = attendee;
            }
        }
        if (found == null) {
            String ident = "guest-" + (attendees.size() + 1);
            found = attendees.addObject().put("ident", ident).put("name", "Guest " + attendees.size());
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("user").put("ident", found.get("ident").asText()).put("name", found.get("name").asText());
        return answer;
    }

    /**
     * Takes multipart form data, or a form whose file is Base64, and keeps the file under its
     * storage URI.
     */
    private Object upload(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[] file;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            file = null;
            for (int start = indexOf(body, boundary, 0); start >= 0; ) {
                int next = indexOf(body, boundary, start + boundary.length);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (next < 0 || headersEnd < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                if (headers.contains("filename=")) {
                    file = content;
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        } else {
            fields = parseForm(new String(body, StandardCharsets.UTF_8));
            file = fields.containsKey("file") ? Base64.getDecoder().decode(fields.get("file")) : null;
        }
        String storageUri = fields.get("storageUri");
        if (file == null || storageUri == null) {
            return 400;
        }
        files.put(storageUri, file);
        return JSON.createObjectNode().put("storage_uri", storageUri).put("size", file.length)
                .put("image_width", fields.get("imageWidth")).put("image_height", fields.get("imageHeight"));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}
