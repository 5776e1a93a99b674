/*
 * Stand-in for the KYC server, which cannot be had here. On mockwebserver3 it serves the SDK's
 * calls and the applicant's message socket from the applicants in stubs/kyc-server/applicants.json
 * (read from the project root), and takes a reviewer's actions under /operator/. Every SDK call names
 * its applicant by the access token in the X-Access-Token header; an unknown token gets 401. A
 * socket gets {"type":"heartbeat"} as soon as it opens. Data changes live in memory only.
 */
package com.ixrevan.sns.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class KycServer implements Closeable {
    public static final String DATA = "stubs/kyc-server/applicants.json";
    public static final String TOKEN_HEADER = "X-Access-Token";

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    // token -> the applicant's entry in the data file: token, config, applicant, documents
    private final Map<String, JsonObject> entries = new ConcurrentHashMap<>();
    // applicant id -> its open sockets
    private final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();

    private KycServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(DATA))).getAsJsonObject();
        for (JsonElement entry : data.getAsJsonArray("applicants")) {
            entries.put(entry.getAsJsonObject().get("token").getAsString(), entry.getAsJsonObject());
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (KycServer.this) {
                    return answer(request);
                }
            }
        });
    }

    /** Starts on 127.0.0.1 at the port, or at a free one for 0. */
    public static KycServer start(int port) throws IOException {
        KycServer kyc = new KycServer();
        kyc.server.start(InetAddress.getByName("127.0.0.1"), port);
        return kyc;
    }

    /** Such as http://127.0.0.1:8787/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    @Override
    public void close() {
        server.close();
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getUrl().encodedPath();
        String[] parts = path.split("/");
        if (path.startsWith("/operator/applicants/") && parts.length == 5) {
            return operator(parts[3], parts[4], JsonParser.parseString(request.getBody().utf8()).getAsJsonObject());
        }
        String token = request.getHeaders().get(TOKEN_HEADER);
        JsonObject entry = token == null ? null : entries.get(token);
        if (entry == null) {
            return json(401, error(401, "Unknown access token"));
        }
        JsonObject applicant = entry.getAsJsonObject("applicant");
        String id = applicant.get("id").getAsString();
        String lang = request.getUrl().queryParameter("lang");
        switch (path) {
            case "/sdk/init":
                // The answer of init alone says what it was started with.
                JsonObject config = entry.getAsJsonObject("config").deepCopy();
                JsonObject metadata = new JsonObject();
                metadata.addProperty("lang", lang);
                config.add("initMetadata", metadata);
                return json(200, config);
            case "/sdk/config":
                return json(200, entry.get("config"));
            case "/sdk/strings":
                JsonObject strings = data.getAsJsonObject("strings");
                return json(200, strings.has(lang) ? strings.get(lang) : strings.get("en"));
            case "/sdk/agreement":
                return json(200, data.get("agreement"));
            case "/applicants/requiredIdDocsStatus":
                return json(200, requiredIdDocsStatus(entry));
            case "/ws":
                return new MockResponse.Builder()
                        .webSocketUpgrade(listener(sockets.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()))).build();
            default:
                if (path.equals("/applicants/" + id)) {
                    return json(200, applicant);
                }
                return json(404, error(404, "Not found: " + path));
        }
    }

    // Each required document set with what was sent of it (null for nothing), and a summary line each.
    private static JsonObject requiredIdDocsStatus(JsonObject entry) {
        JsonObject applicant = entry.getAsJsonObject("applicant");
        JsonObject documents = new JsonObject();
        JsonArray summary = new JsonArray();
        for (JsonElement set : applicant.getAsJsonObject("requiredIdDocs").getAsJsonArray("docSets")) {
            String type = set.getAsJsonObject().get("idDocSetType").getAsString();
            JsonElement document = entry.getAsJsonObject("documents").get(type);
            documents.add(type, document == null ? JsonNull.INSTANCE : document);
            JsonObject line = new JsonObject();
            line.addProperty("code", type);
            line.addProperty("name", document == null ? "notSubmitted" : "submitted");
            summary.add(line);
        }
        JsonObject status = new JsonObject();
        status.add("status", applicant);
        status.add("documents", documents);
        status.add("summary", summary);
        return status;
    }

    // review: {"reviewStatus", "reviewAnswer", "reviewRejectType"}; message: the message to send.
    private MockResponse operator(String id, String action, JsonObject body) {
        JsonObject entry = entries.values().stream()
                .filter(e -> e.getAsJsonObject("applicant").get("id").getAsString().equals(id))
                .findFirst().orElse(null);
        if (entry == null) {
            return json(404, error(404, "No applicant " + id));
        }
        String message;
        if (action.equals("review")) {
            JsonObject review = entry.getAsJsonObject("applicant").getAsJsonObject("review");
            review.add("status", body.get("reviewStatus"));
            JsonObject result = null;
            if (body.has("reviewAnswer")) {
                result = new JsonObject();
                result.add("reviewAnswer", body.get("reviewAnswer"));
                result.add("rejectLabels", new JsonArray());
                result.add("reviewRejectType", body.get("reviewRejectType"));
            }
            review.add("result", result);
            message = "{\"type\":\"dataUpdate\"}";
        } else if (action.equals("message")) {
            JsonObject payload = body.getAsJsonObject("payload");
            if (payload != null && payload.has("token")) {
                entries.put(payload.get("token").getAsString(), entry);
            }
            message = body.toString();
        } else {
            return json(404, error(404, "No action " + action));
        }
        int sent = 0;
        for (WebSocket socket : sockets.getOrDefault(id, List.of())) {
            sent += socket.send(message) ? 1 : 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sent", sent);
        return json(200, answer);
    }

    // Keeps the socket in the applicant's list while it is open.
    private static WebSocketListener listener(List<WebSocket> open) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open.add(webSocket);
                webSocket.send("{\"type\":\"heartbeat\"}");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the close lets server.close() finish.
                webSocket.close(1000, null);
                open.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open.remove(webSocket);
            }
        };
    }

    private static JsonObject error(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        return error;
    }

    private static MockResponse json(int code, JsonElement body) {
        // JsonElement.toString keeps nulls, so a document set with nothing sent stays in the map.
        return new MockResponse.Builder().code(code)
                .addHeader("Content-Type", "application/json").body(body.toString()).build();
    }

    /** Port: the first argument, else the one the manifest's com.ixrevan.sns.SERVER_URL names. */
    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Matcher m = Pattern.compile("\"com\\.ixrevan\\.sns\\.SERVER_URL\"\\s+android:value=\"([^\"]+)\"")
                    .matcher(Files.readString(Path.of("src/main/AndroidManifest.xml")));
            if (!m.find()) {
                throw new IllegalStateException("No com.ixrevan.sns.SERVER_URL in the manifest");
            }
            port = URI.create(m.group(1)).getPort();
        }
        KycServer kyc = start(port);
        System.out.println("KYC server stand-in at " + kyc.baseUrl() + " (" + DATA + "), tokens: " + kyc.entries.keySet());
        Thread.currentThread().join();
    }
}
