// Stand-in for the analysis server, which can't be had: a small HTTP server on this machine's
// loopback for the network code of the SDK (login, token refresh, media upload, analyses, event
// log). It checks the credentials it was started with and issues tokens, stores uploaded media in
// one folder per upload, appends sent events to events.jsonl, and answers each analysis with a status computed from the stored files
// (their kind, read from their first bytes): it runs no liveness or face model.
//
// Start (after mvn -q -o compile):
//   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar \
//       server.AnalysisServer --port 8090 --user demo@local --password secret [--data DIR]
// The port may also come from the setting -Danalysis.server.port or ANALYSIS_SERVER_PORT.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the SDK's /api/ routes from one HttpServer context, where handle dispatches each request
 * by method and path to login, refresh, upload, events or analyse. Tokens and analysis results
 * live only in the in-memory maps. Uploaded folders and events.jsonl are written under dataDir, so
 * folders survive a restart on the same --data directory but tokens and stored analyses do not.
 */
public final class AnalysisServer {

    public static final String LOGIN = "/api/auth/login";
    public static final String REFRESH = "/api/auth/refresh";
    public static final String FOLDERS = "/api/folders";
    public static final String ANALYSES = "/api/analyses";
    public static final String EVENTS = "/api/events";

    /**
     * One hour in milliseconds. After it, requests with that access token get 401 with error code
     * 7 until the client refreshes or logs in again.
     */
    private static final long TOKEN_LIFETIME_MS = 60L * 60L * 1000L;

    private final Gson gson = new Gson();
    private final String user;
    private final String password;
    private final File dataDir;
    private final String userId = UUID.randomUUID().toString();
    // access token -> expiry (ms); refresh token -> unused flag
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /**
     * Refresh tokens work once: refresh removes the entry, so a missing key means unknown or
     * already used. Only the key's presence matters.
     */
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    /**
     * Finished analyses keyed by analyse_id. analyse fills this map and GET /api/analyses/{id}
     * reads it.
     */
    private final Map<String, JsonObject> analyses = new ConcurrentHashMap<>();
    private HttpServer http;

    public AnalysisServer(String user, String password, File dataDir) {
        this.user = user;
        this.password = password;
        this.dataDir = dataDir;
    }

    /** Binds the loopback address on the given port (0 takes a free one) and starts serving. */
    public int start(int port) throws IOException {
        // Backlog 0 takes the system default. The single /api/ context hands every path under it
        // to handle.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("analysis.server.port", System.getenv("ANALYSIS_SERVER_PORT"));
        String user = null;
        String password = null;
        String data = null;
        // Options come in name-value pairs. A last option with no value is ignored, and any
        // unknown name throws.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = args[i + 1]; break;
                case "--user": user = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                case "--data": data = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (port == null || user == null || password == null) {
            System.err.println("usage: AnalysisServer --port N --user NAME --password SECRET [--data DIR]");
            System.exit(2);
        }
        // Without --data, a fresh temporary directory is used, so stored media do not carry over
        // between runs.
        File dir = data != null ? new File(data) : Files.createTempDirectory("analysis-server").toFile();
        int bound = new AnalysisServer(user, password, dir).start(Integer.parseInt(port));
        System.out.println("analysis server on http://127.0.0.1:" + bound + "/ storing media in " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Dropping trailing slashes lets "/api/folders/" match FOLDERS; getPath already
            // excludes the query string.
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String method = ex.getRequestMethod();
            // Login and refresh are matched before the token check, so they are the only routes
            // open without a valid access token. Any other path, even an unknown one, answers 401
            // before it could answer 404.
            if (method.equals("POST") && path.equals(LOGIN)) {
                login(ex);
            } else if (method.equals("POST") && path.equals(REFRESH)) {
                refresh(ex);
            } else if (!authorized(ex)) {
                // 7 tells the client that its token expired and a refresh may help.
                boolean expired = accessTokens.containsKey(token(ex));
                // Nothing removes expired tokens from accessTokens, so a known but refused token
                // is an expired one. A missing header gives "", which matches no token.
                error(ex, 401, expired ? 7 : 401, "Unauthorized", expired ? "expired access token" : "missing or unknown access token");
            } else if (method.equals("POST") && path.equals(FOLDERS)) {
                upload(ex);
            } else if (method.equals("POST") && path.startsWith(FOLDERS + "/") && path.endsWith("/analyses")) {
                // The id is cut out between prefix and suffix: "/api/folders/abc/analyses" gives
                // substring(13, 16), which is "abc". With no id, as in "/api/folders/analyses",
                // substring throws and the request gets 400.
                analyse(ex, path.substring(FOLDERS.length() + 1, path.length() - "/analyses".length()));
            } else if (method.equals("POST") && path.equals(EVENTS)) {
                events(ex);
            } else if (method.equals("POST") && path.equals(ANALYSES)) {
                analyse(ex, null);
            } else if (method.equals("GET") && path.startsWith(ANALYSES + "/")) {
                JsonObject found = analyses.get(path.substring(ANALYSES.length() + 1));
                if (found == null) error(ex, 404, "Not found", "no such analysis");
                else send(ex, 200, found);
            } else {
                error(ex, 404, "Not found", method + " " + path);
            }
        } catch (RuntimeException e) {
            // Malformed JSON, unexpected JSON types, a missing multipart boundary and other
            // runtime failures in the handlers all end here as 400, with the exception message as
            // details.
            error(ex, 400, "Bad request", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject credentials = body.has("credentials") ? body.getAsJsonObject("credentials") : new JsonObject();
        String email = text(credentials, "email");
        String secret = text(credentials, "password");
        // A missing credentials object or field gives null, which equals rejects, so it counts as
        // wrong credentials.
        if (!user.equals(email) || !password.equals(secret)) {
            error(ex, 401, "Wrong credentials", "unknown user or wrong password");
            return;
        }
        send(ex, 200, issueToken());
    }

    private void refresh(HttpExchange ex) throws IOException {
        JsonObject body = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        String refreshToken = text(body, "refresh_token");
        // remove both checks the token and consumes it, so each refresh token is accepted once and
        // success hands out a new pair. The previous access token stays valid until its own
        // expiry.
        if (refreshToken == null || refreshTokens.remove(refreshToken) == null) {
            error(ex, 401, "Wrong refresh token", "unknown or used refresh token");
            return;
        }
        send(ex, 200, issueToken());
    }

    private JsonObject issueToken() {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        accessTokens.put(access, expiry);
        refreshTokens.put(refresh, Boolean.TRUE);
        JsonObject userObject = new JsonObject();
        userObject.addProperty("user_id", userId);
        userObject.addProperty("email", user);
        userObject.addProperty("user_type", "CLIENT");
        JsonObject out = new JsonObject();
        out.addProperty("user_id", userId);
        out.addProperty("access_token", access);
        out.addProperty("expire_token", refresh);
        // Expiry in seconds with a fraction; for example, 1500 ms becomes 1.5.
        out.addProperty("expire_date", expiry / 1000.0);
        out.add("user", userObject);
        return out;
    }

    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return "";
        // The token is the header after "Bearer ", or the whole header when that prefix is absent.
        return header.startsWith("Bearer ") ? header.substring(7) : header;
    }

    private boolean authorized(HttpExchange ex) {
        Long expiry = accessTokens.get(token(ex));
        // The expiry must be strictly later than now, so a token is refused from its expiry
        // millisecond on.
        return expiry != null && expiry > System.currentTimeMillis();
    }

    // Multipart upload: each file part is stored in a new folder under its file name.
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        List<Part> parts = Part.parse(type, read(ex));
        String folderId = UUID.randomUUID().toString();
        File folder = new File(dataDir, folderId);
        JsonArray media = new JsonArray();
        for (Part part : parts) {
            if (part.fileName == null) continue;
            if (part.body.length == 0) {
                // An empty file part rejects the whole upload with 400 and no folder_id. Parts
                // without a filename, such as plain form fields, were skipped just above.
                error(ex, 400, "Missing media file", "part '" + part.name + "' (" + part.fileName + ") is empty");
                return;
            }
            // The folder is made only at the first file part, so an upload without file parts
            // creates none and gets 400 below.
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("can't create " + folder);
            String mediaId = UUID.randomUUID().toString();
            // The file is saved as <mediaId>_<base name>, and getName drops directory parts of the
            // client's file name. only and evaluate later split the name at this first underscore.
            Files.write(new File(folder, mediaId + "_" + new File(part.fileName).getName()).toPath(), part.body);
            JsonObject item = new JsonObject();
            item.addProperty("media_id", mediaId);
            item.addProperty("original_name", part.fileName);
            // media_type comes from the file's leading bytes via kindOf, not from its name or the
            // part's Content-Type.
            item.addProperty("media_type", kindOf(part.body));
            JsonArray tags = new JsonArray();
            tags.add(part.name);
            item.add("tags", tags);
            media.add(item);
        }
        if (media.size() == 0) {
            error(ex, 400, "Missing media file", "the upload holds no file");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("folder_id", folderId);
        out.add("media", media);
        send(ex, 201, out);
    }

    // Logged events: the body's "records" (a list of events, or one signed string) is appended to
    // events.jsonl in the data folder, one JSON line a record.
    private void events(HttpExchange ex) throws IOException {
        JsonElement body = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8));
        // A body that is not an object, has no records, or has JSON null there gets 400.
        JsonElement records = body.isJsonObject() ? body.getAsJsonObject().get("records") : null;
        if (records == null || records.isJsonNull()) {
            error(ex, 400, "Missing records", "the body holds no records");
            return;
        }
        JsonArray list = new JsonArray();
        // An array adds each element as its own line; any other value, such as one signed string,
        // becomes a single line.
        if (records.isJsonArray()) list.addAll(records.getAsJsonArray());
        else list.add(records);
        StringBuilder lines = new StringBuilder();
        for (JsonElement record : list) lines.append(gson.toJson(record)).append('\n');
        // Locking the server keeps the appends of two concurrent requests from interleaving in
        // events.jsonl.
        synchronized (this) {
            if (!dataDir.isDirectory() && !dataDir.mkdirs()) throw new IOException("can't create " + dataDir);
            Files.write(new File(dataDir, "events.jsonl").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        JsonObject out = new JsonObject();
        out.addProperty("received", list.size());
        send(ex, 200, out);
    }

    // Runs each requested analysis type over the stored media of the folder.
    // The folder comes from the path or, when that has none, from the body's "folder_id".
    private void analyse(HttpExchange ex, String pathFolderId) throws IOException {
        JsonElement body = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8));
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String folderId = pathFolderId != null ? pathFolderId : text(request, "folder_id");
        // getName keeps only the last segment of the id, so the lookup stays one level under
        // dataDir.
        File folder = new File(dataDir, folderId == null ? "" : new File(folderId).getName());
        // listFiles gives null for a missing folder, and the folderId check catches a request
        // without an id, so both cases answer 404.
        File[] all = folderId != null && folder.isDirectory() ? folder.listFiles() : null;
        if (all == null) {
            error(ex, 404, "Not found", "no such folder " + folderId);
            return;
        }
        // With no analyses list, the answer is 201 with an empty array.
        JsonArray requested = request.has("analyses") ? request.getAsJsonArray("analyses") : new JsonArray();
        JsonArray answer = new JsonArray();
        for (JsonElement element : requested) {
            JsonObject entry = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            // An entry is either an object with type, source_media and meta_data, or a bare value
            // naming the type. A missing type runs as QUALITY, and types are upper-cased, so
            // "biometry" runs as BIOMETRY.
            String type = element.isJsonObject() ? text(entry, "type") : element.getAsString();
            File[] files = only(all, entry.has("source_media") ? entry.getAsJsonArray("source_media") : null);
            JsonObject analysis = evaluate(type == null ? "QUALITY" : type.toUpperCase(), folderId, files);
            if (entry.has("meta_data")) analysis.add("meta_data", entry.get("meta_data"));
            analyses.put(analysis.get("analyse_id").getAsString(), analysis);
            answer.add(analysis);
        }
        JsonObject out = new JsonObject();
        out.add("analyses", answer);
        send(ex, 201, out);
    }

    // The files of the given media ids, or all files when no ids are given.
    private static File[] only(File[] files, JsonArray mediaIds) {
        // Null or empty id lists keep every file. Ids that match no file name leave the result
        // empty, which evaluate reports as FAILED.
        if (mediaIds == null || mediaIds.size() == 0) return files;
        List<File> kept = new ArrayList<>();
        for (File file : files) {
            for (JsonElement id : mediaIds) {
                // A file belongs to an id when its name starts with that id followed by an
                // underscore, the form upload gave it.
                if (file.getName().startsWith(id.getAsString() + "_")) kept.add(file);
            }
        }
        return kept.toArray(new File[0]);
    }

    /**
     * Builds one FINISHED analysis. Each file gets a per-media result: SUCCESS with spoofing
     * confidence 0.0 when kindOf recognises it, and DECLINED with 1.0 when not. The type decides
     * how the counts make the overall resolution.
     */
    private JsonObject evaluate(String type, String folderId, File[] files) throws IOException {
        JsonArray source = new JsonArray();
        JsonArray results = new JsonArray();
        int known = 0;
        long smallest = Long.MAX_VALUE;
        long largest = 0;
        for (File file : files) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String kind = kindOf(bytes);
            String name = file.getName();
            // The media id is the name before the first underscore. A UUID holds none, so this is
            // the separator upload wrote; a file without an underscore makes substring throw,
            // which handle answers with 400.
            String mediaId = name.substring(0, name.indexOf('_'));
            JsonObject item = new JsonObject();
            item.addProperty("media_id", mediaId);
            item.addProperty("original_name", name.substring(name.indexOf('_') + 1));
            item.addProperty("media_type", kind);
            source.add(item);
            boolean recognised = !kind.equals("UNKNOWN");
            if (recognised) known++;
            smallest = Math.min(smallest, bytes.length);
            largest = Math.max(largest, bytes.length);
            JsonObject data = new JsonObject();
            data.addProperty("confidence_spoofing", recognised ? 0.0 : 1.0);
            JsonObject result = new JsonObject();
            result.addProperty("source_media_id", mediaId);
            result.addProperty("resolution_status", recognised ? "SUCCESS" : "DECLINED");
            result.add("results_data", data);
            results.add(result);
        }
        String resolution;
        JsonObject data = new JsonObject();
        if (files.length == 0) {
            // No files, from an empty folder or unmatched source_media, fail whatever the type.
            resolution = "FAILED";
        } else if (type.equals("BIOMETRY")) {
            // Two or more readable media are compared by size only.
            double similarity = known < 2 ? 0.0 : (double) smallest / largest;
            data.addProperty("confidence_biometry", similarity);
            // Sizes span every file, recognised or not. For example, 40 000 and 100 000 bytes give
            // 0.4 and DECLINED, while 60 000 and 100 000 give 0.6 and SUCCESS. Fewer than two
            // recognised files fail.
            resolution = known < 2 ? "FAILED" : similarity >= 0.5 ? "SUCCESS" : "DECLINED";
        } else {
            // Any other type, QUALITY included, works by share: 3 files with 2 recognised give
            // spoofing 1 − 2/3 ≈ 0.33 and DECLINED. SUCCESS needs every file recognised.
            double spoofing = 1.0 - (double) known / files.length;
            data.addProperty("confidence_spoofing", spoofing);
            resolution = known == files.length ? "SUCCESS" : "DECLINED";
        }
        JsonObject analysis = new JsonObject();
        analysis.addProperty("analyse_id", UUID.randomUUID().toString());
        analysis.addProperty("folder_id", folderId);
        analysis.addProperty("type", type);
        analysis.addProperty("state", "FINISHED");
        analysis.addProperty("resolution_status", resolution);
        analysis.add("results_data", data);
        analysis.add("source_media", source);
        analysis.add("results_media", results);
        if (resolution.equals("FAILED")) {
            // Only FAILED analyses carry error 422. The message tells an empty file list apart
            // from a BIOMETRY run with fewer than two recognised media.
            analysis.addProperty("error_code", 422);
            analysis.addProperty("error_message", files.length == 0 ? "no media" : "too few readable media");
        }
        return analysis;
    }

    // Kind of a file from its first bytes.
    static String kindOf(byte[] b) {
        // Masking with 0xff turns Java's signed bytes into 0 to 255 for the unsigned comparisons.
        // The checks below cover JPEG and PNG starts as IMAGE, an ftyp box at offset 4 as VIDEO,
        // and a ZIP local header as SHOTS_SET. Each check also needs a minimum length, so a 3-byte
        // FF D8 FF file is UNKNOWN.
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "IMAGE";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "IMAGE";
        if (b.length > 12 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') return "VIDEO";
        if (b.length > 4 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4) return "SHOTS_SET";
        return "UNKNOWN";
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent key or JSON null gives null; an object value makes getAsString throw, and
        // handle answers 400.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private void error(HttpExchange ex, int code, String message, String details) throws IOException {
        error(ex, code, code, message, details);
    }

    private void error(HttpExchange ex, int code, int errorCode, String message, String details) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("error_code", errorCode);
        out.addProperty("error_message", message);
        out.addProperty("error_details", details);
        send(ex, code, out);
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The declared length is the UTF-8 byte count, not the character count, so non-ASCII text
        // is framed correctly.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String fileName;
        byte[] body;

        static List<Part> parse(String contentType, byte[] data) {
            List<Part> parts = new ArrayList<>();
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) throw new IllegalArgumentException("not a multipart/form-data upload");
            // For 'multipart/form-data; boundary="xyz"; charset=utf-8' this yields xyz: the quotes
            // are removed, the value is cut at the next semicolon, and the rest is trimmed.
            String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
            // ISO-8859-1 maps each character to one byte, so the delimiter is matched byte for
            // byte.
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length;
                // A delimiter followed by "--" is the closing one and ends the loop.
                if (headersStart + 1 < data.length && data[headersStart] == '-' && data[headersStart + 1] == '-') break;
                headersStart += 2; // CRLF after the delimiter
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(data, delimiter, headersEnd);
                // In a truncated body, with no blank line after the headers or no following
                // delimiter, parsing stops and that part is dropped.
                if (headersEnd < 0 || next < 0) break;
                Part part = new Part();
                String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition")) {
                        // Parameters are split on semicolons and trimmed, so "filename=..." never
                        // matches the lookup for "name".
                        part.name = param(line, "name");
                        part.fileName = param(line, "filename");
                    }
                }
                int bodyStart = headersEnd + 4;
                // max keeps the range from going negative when a delimiter follows the headers
                // directly, since copyOfRange rejects from > to.
                int bodyEnd = Math.max(bodyStart, next - 2); // CRLF before the next delimiter
                part.body = java.util.Arrays.copyOfRange(data, bodyStart, bodyEnd);
                parts.add(part);
                start = next;
            }
            return parts;
        }

        private static String param(String line, String key) {
            for (String piece : line.split(";")) {
                String p = piece.trim();
                // Quotes are stripped, so name="video" gives video; an absent parameter gives
                // null.
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        /**
         * Naive search from max(0, from), so a start of -1 left by a failed search begins at 0. A
         * pattern longer than the remaining data gives -1.
         */
        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
