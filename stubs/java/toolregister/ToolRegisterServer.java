/*
 * Stand-in for the tool-register server the app talks to (its api/endpoint.php and img.php), which
 * can't be reached from here. It answers the commands DataManager sends from a JSON data file
 * (stubs/toolregister.json): each contract has its API credentials, persons, relations, tools,
 * documents and notes. Tool updates and added photos are kept in memory.
 *
 * Run: java -cp target/classes:<android-all jar, for org.json> toolregister.ToolRegisterServer PORT DATAFILE
 */
package toolregister;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ToolRegisterServer {

    private final HttpServer mServer;
    private final JSONObject mContracts;

    private ToolRegisterServer(int port, Path dataFile) throws IOException, JSONException {
        mContracts = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getJSONObject("contracts");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/endpoint.php", this::handleEndpoint);
        mServer.createContext("/img.php", this::handleImage);
        mServer.start();
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static ToolRegisterServer start(int port, Path dataFile) throws IOException, JSONException {
        return new ToolRegisterServer(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        ToolRegisterServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Tool register stand-in on " + server.baseUrl());
    }

    /** The address the app's settings point at, such as http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handleEndpoint(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(formFields(body).getOrDefault("json", "{}"));
            answer = answer(request).toString();
        } catch (JSONException e) {
            answer = failure("Invalid request: " + e.getMessage()).toString();
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        JSONObject contract = mContracts.optJSONObject(request.optString("contract"));
        if (contract == null) {
            return failure("Unknown contract");
        }
        JSONObject api = contract.getJSONObject("api");
        for (String key : new String[]{"apikey", "username", "password"}) {
            if (!api.getString(key).equals(request.optString(key))) {
                return failure("Access denied");
            }
        }
        JSONArray results = new JSONArray();
        JSONArray commands = request.optJSONArray("commands");
        for (int i = 0; commands != null && i < commands.length(); i++) {
            results.put(run(contract, commands.getJSONObject(i)));
        }
        return new JSONObject().put("status", 1).put("results", results);
    }

    private JSONObject run(JSONObject contract, JSONObject command) throws JSONException {
        JSONObject result = new JSONObject().put("status", 1);
        switch (command.optString("command")) {
            case "GetPersonByUsername":
                return result.put("persons", select(contract.getJSONArray("persons"), "username", command.optString("username")));
            case "GetRelationsByPersonID":
                return result.put("relations", select(contract.getJSONArray("relations"), "personid", command.optString("personid")));
            case "GetToolsByField": {
                // "toolid" is the tool's own id
                String field = command.optString("field");
                return result.put("tools", select(contract.getJSONArray("tools"),
                        field.equals("toolid") ? "id" : field, command.optString("value")));
            }
            case "GetDocumentsByModcodeAndID": {
                JSONArray documents = new JSONArray();
                if (command.optString("modcode").equals("tools")) {
                    JSONArray found = select(contract.getJSONArray("documents"), "objectid", command.optString("objectid"));
                    for (int i = 0; i < found.length(); i++) {
                        JSONObject document = found.getJSONObject(i);
                        documents.put(new JSONObject().put("id", document.get("id"))
                                .put("filename", document.get("filename")).put("type", document.get("type")));
                    }
                }
                return result.put("documents", documents);
            }
            case "GetNotes":
                return result.put("notes", command.optString("objecttype").equals("tools")
                        ? select(contract.getJSONArray("notes"), "objectid", command.optString("objectid"))
                        : new JSONArray());
            case "GetDocumentByID": {
                JSONArray found = select(contract.getJSONArray("documents"), "id", command.optString("documentid"));
                if (found.length() == 0) {
                    return failure("Document not found");
                }
                JSONObject document = found.getJSONObject(0);
                for (String key : new String[]{"id", "filename", "type", "data"}) {
                    result.put(key, document.get(key));
                }
                return result;
            }
            case "CreateUpdateTool": {
                JSONObject tool = storeTool(contract, command.getJSONObject("tool"));
                return tool == null ? failure("Tool not found") : result.put("tool", tool);
            }
            case "AddPhotoToTool": {
                String toolId = command.optString("toolid");
                if (select(contract.getJSONArray("tools"), "id", toolId).length() == 0) {
                    return failure("Tool not found");
                }
                JSONArray documents = contract.getJSONArray("documents");
                int id = nextId(documents);
                documents.put(new JSONObject().put("id", id).put("objectid", toolId)
                        .put("filename", command.optString("title") + ".jpg").put("type", "jpg")
                        .put("data", command.optString("imagedata")));
                return result.put("documentid", id);
            }
            default:
                return failure("Unknown command");
        }
    }

    /** Changes the stored tool with the same id, or adds a tool under a new id when none is given. */
    private JSONObject storeTool(JSONObject contract, JSONObject tool) throws JSONException {
        JSONArray tools = contract.getJSONArray("tools");
        if (tool.optString("id").isEmpty()) {
            JSONObject created = new JSONObject(tool.toString()).put("id", String.valueOf(nextId(tools)));
            tools.put(created);
            return created;
        }
        JSONArray found = select(tools, "id", tool.optString("id"));
        if (found.length() == 0) {
            return null;
        }
        JSONObject stored = found.getJSONObject(0);
        for (java.util.Iterator<String> keys = tool.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id")) {
                stored.put(key, tool.get(key));
            }
        }
        return stored;
    }

    /** img.php?toolid=&contract= answers the tool's latest jpg or png document. */
    private void handleImage(HttpExchange exchange) throws IOException {
        Map<String, String> query = formFields(exchange.getRequestURI().getRawQuery());
        byte[] image = null;
        String imageType = null;
        synchronized (this) {
            JSONObject contract = mContracts.optJSONObject(query.getOrDefault("contract", ""));
            if (contract != null) {
                JSONArray documents = select(contract.optJSONArray("documents"), "objectid", query.getOrDefault("toolid", ""));
                for (int i = documents.length() - 1; i >= 0 && image == null; i--) {
                    JSONObject document = documents.optJSONObject(i);
                    String type = document.optString("type");
                    if ((type.equals("jpg") || type.equals("png")) && !document.optString("data").isEmpty()) {
                        image = Base64.getMimeDecoder().decode(document.optString("data"));
                        imageType = type.equals("png") ? "image/png" : "image/jpeg";
                    }
                }
            }
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, imageType, image);
        }
    }

    /** The entries whose value under key, as text, equals value. */
    private static JSONArray select(JSONArray entries, String key, String value) {
        JSONArray found = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.has(key) && entry.optString(key).equals(value)) {
                found.put(entry);
            }
        }
        return found;
    }

    private static int nextId(JSONArray entries) {
        int max = 0;
        for (int i = 0; i < entries.length(); i++) {
            max = Math.max(max, entries.optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put("status", 0).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> formFields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
