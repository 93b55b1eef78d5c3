/*
 * API server stand-in for the app's backend (URL.API, images under URL.PHOTO). The app's JVM
 * reaches it through http.proxyHost/http.proxyPort, so requests come in proxy form (absolute URI)
 * and are matched on their path, whatever the host. Usage: ApiServer port [dataFile]
 * (default data file: stubs/api-server/data.json).
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    public static final String DEFAULT_DATA = "stubs/api-server/data.json";
    /** Files served at their path under this folder (the app's download). */
    public static final String FILES = "stubs/api-server/files";

    private final HttpServer server;
    final State state;
    private final Endpoints endpoints;

    private ApiServer(int port, String dataFile) throws Exception {
        state = new State(dataFile);
        endpoints = new Endpoints(state);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on port (0: any free port) with the given data file (null: the default). */
    public static ApiServer start(int port, String dataFile) throws Exception {
        ApiServer s = new ApiServer(port, dataFile == null ? DEFAULT_DATA : dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("API server stand-in on port " + s.port());
    }

    /** One request: method, path, query, form fields (urlencoded or multipart), files and JSON body. */
    static class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        Map<String, State.Upload> files = new HashMap<>();
        JSONObject json;
        String token;

        String param(String name) {
            if (json != null && json.containsKey(name)) {
                return json.getString(name);
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parsePairs(ex.getRequestURI().getRawQuery(), r.query);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                r.token = auth.substring(7).trim();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            parseBody(type == null ? "" : type, body, r);
            System.out.println(r.method + " " + r.path + (r.query.isEmpty() ? "" : " " + r.query));
            synchronized (state) {
                if (r.path.startsWith("/api/v1/")) {
                    Object out = endpoints.handle(r, r.path.substring("/api/v1/".length()));
                    if (out instanceof byte[]) {
                        send(ex, "audio/wav", (byte[]) out);
                    } else {
                        send(ex, "application/json;charset=utf-8",
                                JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    serveFile(ex, r.path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject err = new JSONObject();
            err.put("status", 0);
            err.put("message", "服务器错误：" + e);
            send(ex, "application/json;charset=utf-8", err.toJSONString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Images named in the data file (a colour each, drawn as a PNG), uploaded files, pages and the shipped files. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        JSONObject images = state.d.getJSONObject("images");
        JSONObject pages = state.d.getJSONObject("pages");
        if (images != null && images.containsKey(path)) {
            // Every image path named in the data file answers with a 64×64 PNG filled with the
            // single colour that Color.decode reads from the entry. Pictures in the app therefore
            // show as flat tiles, not the backend's photos.
            send(ex, "image/png", png(images.getString(path)));
        } else if (path.startsWith("/uploads/") && state.uploads.containsKey(toInt(path.substring(9)))) {
            State.Upload u = state.uploads.get(toInt(path.substring(9)));
            send(ex, u.type, u.bytes);
        } else if (pages != null && pages.containsKey(path)) {
            send(ex, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                    + pages.getString(path) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (Files.isRegularFile(Paths.get(FILES + path))) {
            send(ex, "application/octet-stream", Files.readAllBytes(Paths.get(FILES + path)));
        } else {
            byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            ex.getResponseBody().write(b);
        }
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    static byte[] png(String colour) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-second 440 Hz tone, 8 kHz 8-bit mono WAV. */
    static byte[] wav() {
        int n = 8000;
        byte[] w = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++) {
            System.arraycopy(tags[t].getBytes(StandardCharsets.US_ASCII), 0, w, at[t], 4);
        }
        int[][] ints = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4},
                {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] v : ints) {
            for (int i = 0; i < v[2]; i++) {
                w[v[0] + i] = (byte) (v[1] >> (8 * i));
            }
        }
        for (int i = 0; i < n; i++) {
            w[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return w;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parsePairs(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseBody(String type, byte[] body, Req r) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    State.Upload u = new State.Upload();
                    u.name = fileName;
                    int ct = head.toLowerCase().indexOf("content-type:");
                    u.type = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
                    u.bytes = bytes;
                    r.files.put(name, u);
                } else if (name != null) {
                    r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else if (type.contains("json") || text.startsWith("{")) {
            r.json = text.isEmpty() ? null : JSON.parseObject(text);
        } else {
            parsePairs(text, r.form);
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
