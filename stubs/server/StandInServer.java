/*
 * A plain stand-in for the app's server and its AI part, for running the app on this machine.
 * Run with the JDK alone: java stubs/server/StandInServer.java [port]   (default 8080, 127.0.0.1)
 * It serves the catalogue (items.json beside this file), a picture for each of a category's items,
 * the example and premium pictures, and the upload, swap, status and super resolution calls. The
 * swap draws the uploaded clothes over the person's photo; super resolution doubles a picture's
 * size. Both finish a moment after they are asked for, and are polled like the real ones.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInServer {
    static final Path DIR = Path.of(System.getProperty("standin.dir", "stubs/server"));
    static final Map<String, BufferedImage> uploads = new ConcurrentHashMap<>();
    static final Map<String, byte[]> results = new ConcurrentHashMap<>(); // served under data/results/
    static final Map<String, String> tasks = new ConcurrentHashMap<>(); // task or job id -> result name
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            Matcher m;
            if (path.equals("/data/items/items.json")) {
                send(ex, 200, "application/json", Files.readAllBytes(DIR.resolve("items.json")));
            } else if ((m = Pattern.compile("/data/items/([\\w-]+)/([\\w-]+)_(\\d+)\\.png").matcher(path)).matches()) {
                int n = Integer.parseInt(m.group(3));
                if (!m.group(1).equals(m.group(2)) || n < 1 || n > total(m.group(1))) notFound(ex);
                else sendPng(ex, picture(200, 260, new Color((m.group(1) + n).hashCode() & 0xffffff), false));
            } else if (path.equals("/data/solmevio/example/model.png")) {
                sendPng(ex, picture(300, 600, new Color(0xE0C8A8), true));
            } else if (path.equals("/data/solmevio/example/clothes.png")) {
                sendPng(ex, picture(200, 200, new Color(0x1E88E5), false));
            } else if (path.equals("/data/solmevio/premium/premium.webp")) {
                sendPng(ex, picture(400, 300, new Color(0xFFB300), false));
            } else if (path.startsWith("/data/results/") && results.containsKey(path.substring(14))) {
                send(ex, 200, "image/png", results.get(path.substring(14)));
            } else if (path.equals("/api/upload_model") || path.equals("/api/upload_clothes")) {
                upload(ex, body, path.endsWith("model"));
            } else if (path.equals("/api/swap")) {
                swap(ex, base, form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/api/status/") && tasks.containsKey(path.substring(12))) {
                String name = tasks.get(path.substring(12));
                json(ex, "{\"download_signed_url\":" + (results.containsKey(name) ? "\"" + base + "data/results/" + name + "\"" : "null") + "}");
            } else if (path.equals("/api/super_resolution/create")) {
                superResolution(ex, field(body, "imageUrls"));
            } else if (path.equals("/api/super_resolution/query") && tasks.containsKey(field(body, "jobId"))) {
                String job = field(body, "jobId"), name = tasks.get(job);
                String links = results.containsKey(name) ? "\"" + base + "data/results/" + name + "\"" : "";
                json(ex, "{\"c\":0,\"d\":{\"async\":true,\"jobId\":\"" + job + "\",\"imageUrls\":[" + links + "]},\"m\":\"ok\"}");
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** total of a category in the catalogue, 0 when it has none. */
    static int total(String id) throws IOException {
        Matcher m = Pattern.compile("\"id\":\\s*\"" + Pattern.quote(id) + "\"[^}]*\"total\":\\s*(\\d+)")
                .matcher(Files.readString(DIR.resolve("items.json")));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** A plain picture: a solid shape on white, or a figure (head and body) for a person. */
    static BufferedImage picture(int w, int h, Color color, boolean person) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        if (person) {
            g.fillOval(w * 3 / 8, h / 20, w / 4, h / 7);
            g.fillRoundRect(w / 4, h / 5, w / 2, h * 3 / 4, w / 8, w / 8);
        } else {
            g.fillRoundRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4, w / 6, w / 6);
        }
        g.dispose();
        return img;
    }

    /** Stores the first multipart part; answers whether it decodes as a picture. */
    static void upload(HttpExchange ex, byte[] body, boolean model) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        BufferedImage img = null;
        if (type != null && type.contains("boundary=")) {
            byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
            int end = indexOf(body, boundary, start);
            if (start >= 4 && end > start) img = ImageIO.read(new ByteArrayInputStream(body, start, end - start));
        }
        String id = UUID.randomUUID().toString();
        if (img != null) uploads.put(id, img);
        if (model) {
            // a photo that stands upright shows the whole body; a wide one only the upper part
            String types = img == null ? "" : img.getHeight() >= img.getWidth() ? "\"upper\",\"lower\",\"full\"" : "\"upper\"";
            json(ex, "{\"is_good\":" + (img != null) + ",\"good_clothes_types\":[" + types + "],\"image_id\":\"" + id + "\"}");
        } else {
            String kind = img == null ? "" : img.getHeight() > img.getWidth() * 3 / 2 ? "full" : "upper";
            json(ex, "{\"is_clothes\":" + (img != null) + ",\"clothes_type\":\"" + kind + "\",\"image_id\":\"" + id + "\"}");
        }
    }

    /** Draws the clothes over the part of the person that the clothes type names. */
    static void swap(HttpExchange ex, String base, Map<String, String> form) throws IOException {
        BufferedImage model = uploads.get(form.get("model_image_id")), clothes = uploads.get(form.get("clothes_image_id"));
        String type = String.valueOf(form.get("clothes_type"));
        if (model == null || clothes == null || !type.matches("upper|lower|full")) {
            send(ex, 422, "text/plain", "unknown image or clothes type".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String task = UUID.randomUUID().toString(), name = task + ".png";
        tasks.put(task, name);
        worker.schedule(() -> {
            int w = model.getWidth(), h = model.getHeight();
            double top = type.equals("lower") ? 0.5 : 0.2, bottom = type.equals("upper") ? 0.55 : 0.95;
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(model, 0, 0, null);
            g.drawImage(clothes, w / 5, (int) (h * top), w * 3 / 5, (int) (h * (bottom - top)), null);
            g.dispose();
            results.put(name, png(out));
        }, 1, TimeUnit.SECONDS);
        json(ex, "{\"task_id\":\"" + task + "\"}");
    }

    /** Fetches the picture and doubles its size. */
    static void superResolution(HttpExchange ex, String url) throws IOException {
        if (url == null) {
            json(ex, "{\"c\":1,\"d\":null,\"m\":\"no image\"}");
            return;
        }
        String job = UUID.randomUUID().toString(), name = job + ".png";
        tasks.put(job, name);
        worker.schedule(() -> {
            try (InputStream in = URI.create(url).toURL().openStream()) {
                BufferedImage src = ImageIO.read(in);
                BufferedImage out = new BufferedImage(src.getWidth() * 2, src.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = out.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
                g.dispose();
                results.put(name, png(out));
            } catch (Exception e) {
                tasks.remove(job);
            }
        }, 1, TimeUnit.SECONDS);
        json(ex, "{\"c\":0,\"d\":{\"async\":true,\"jobId\":\"" + job + "\"},\"m\":\"ok\"}");
    }

    /** The first string value of a key in a small JSON body (a string or the first of a list). */
    static String field(byte[] body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[?\\s*\"([^\"]*)\"").matcher(new String(body, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void sendPng(HttpExchange ex, BufferedImage img) throws IOException {
        send(ex, 200, "image/png", png(img));
    }

    static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
