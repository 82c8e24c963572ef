/*
 * Stand-in for the two waifu2x servers that the app talks to (Constants.URL.V1 and V2), which
 * cannot be reached here. It serves both protocols on one loopback port and does the work for
 * real on the picture it gets: denoise 1 or 2 smooths it (a light blur, stronger for 2), a scale
 * of 2 doubles its width and height (bicubic). JDK only.
 *
 * Start: java stubs/server/Waifu2xServer.java [port]
 */
package waifu2x.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Waifu2xServer {

    /** A conversion: status is null until the worker starts it, then running, done or error. */
    private static class Job {
        final String handle = UUID.randomUUID().toString().replace("-", "");
        volatile String status;
        volatile int numerator;
        int denominator;
        volatile BufferedImage result;
    }

    private final HttpServer mServer;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(Waifu2xServer::daemon);
    private final Map<String, Job> mJobs = new ConcurrentHashMap<>();

    public Waifu2xServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool(Waifu2xServer::daemon));
        mServer.start();
    }

    /** The base address, for both waifu2x.v1.url and waifu2x.v2.url. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        Waifu2xServer server = new Waifu2xServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("waifu2x stand-in listening on " + server.getAddress());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.equals("/api/v1/waifu2x/convert")) {
            convertV1(exchange);
        } else if (path.equals("/api/v2/waifu2x/check")) {
            Job job = mJobs.get(query.getOrDefault("hash", ""));
            if (job == null) {
                notFound(exchange);
            } else {
                boolean finished = job.result != null;
                json(exchange, "{\"finished\":" + finished + ",\"size\":"
                        + (finished ? encode(job.result, "png").length : 0) + "}");
            }
        } else if (path.equals("/api/v2/waifu2x/get")) {
            sendResult(exchange, query.getOrDefault("hash", ""),
                    "JPEG".equalsIgnoreCase(query.get("type")) ? "jpg" : "png");
        } else if (post && path.equals("/Home/upload")) {
            uploadV2(exchange);
        } else if (path.equals("/Home/statusjson")) {
            Job job = mJobs.get(query.getOrDefault("hash", ""));
            if (job == null || !job.handle.equals(query.get("handle"))) {
                notFound(exchange);
            } else if (job.status == null) {
                send(exchange, 200, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, "{\"status\":\"" + job.status + "\",\"hash\":\"" + query.get("hash")
                        + "\",\"numerator\":" + job.numerator + ",\"denominator\":"
                        + job.denominator + "}");
            }
        } else if (path.equals("/Home/")) {
            send(exchange, 200, "text/plain", "waifu2x".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/outfiles/") && path.lastIndexOf('.') > 0) {
            String file = path.substring("/outfiles/".length());
            sendResult(exchange, file.substring(0, file.lastIndexOf('.')),
                    file.endsWith(".jpg") ? "jpg" : "png");
        } else {
            notFound(exchange);
        }
    }

    /** V1: the picture is checked at once (400 if unreadable), converted on the worker. */
    private void convertV1(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange);
        BufferedImage image = read(parts.get("file"));
        if (image == null) {
            send(exchange, 400, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String hash = UUID.randomUUID().toString().replace("-", "");
        submit(hash, image, number(parts.get("denoise")), "true".equals(text(parts.get("scale"))));
        json(exchange, "{\"hash\":\"" + hash + "\"}");
    }

    /**
     * V2: the hash names the picture with its options, so a result that exists already is served
     * at once (a redirect without handle); otherwise a job is queued and its handle is polled.
     */
    private void uploadV2(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange);
        byte[] picture = parts.getOrDefault("img", new byte[0]);
        int denoise = number(parts.get("denoise"));
        int scale = number(parts.get("scale"));
        String hash = sha1(picture, ("/" + denoise + "/" + scale).getBytes(StandardCharsets.UTF_8));
        Job existing = mJobs.get(hash);
        if (existing != null && "done".equals(existing.status)) {
            redirect(exchange, "/Home/?hash=" + hash);
            return;
        }
        Job job = submit(hash, read(picture), denoise, scale == 2);
        redirect(exchange, "/Home/?hash=" + hash + "&handle=" + job.handle);
    }

    private Job submit(String hash, BufferedImage image, int denoise, boolean scale) {
        Job job = new Job();
        job.denominator = (denoise > 0 ? 1 : 0) + (scale ? 1 : 0);
        mJobs.put(hash, job);
        mWorker.execute(() -> {
            job.status = "running";
            if (image == null) {
                job.status = "error";
                return;
            }
            BufferedImage result = toArgb(image);
            // waifu2x itself denoises and upscales with a trained convolutional neural network;
            // here the two steps are only a box blur and bicubic resampling.
            if (denoise > 0) {
                result = denoise(result, denoise);
                job.numerator++;
            }
            if (scale) {
                result = scale(result);
                job.numerator++;
            }
            job.result = result;
            job.status = "done";
        });
        return job;
    }

    private static BufferedImage toArgb(BufferedImage image) {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    /** A box blur: 3x3 for level 1, 5x5 for level 2. */
    private static BufferedImage denoise(BufferedImage image, int level) {
        int size = level == 1 ? 3 : 5;
        float[] weights = new float[size * size];
        Arrays.fill(weights, 1f / weights.length);
        return new ConvolveOp(new Kernel(size, size, weights), ConvolveOp.EDGE_NO_OP, null)
                .filter(image, null);
    }

    private static BufferedImage scale(BufferedImage image) {
        BufferedImage scaled = new BufferedImage(image.getWidth() * 2, image.getHeight() * 2,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        graphics.dispose();
        return scaled;
    }

    private void sendResult(HttpExchange exchange, String hash, String format) throws IOException {
        Job job = mJobs.get(hash);
        if (job == null || job.result == null) {
            notFound(exchange);
        } else {
            send(exchange, 200, "image/" + (format.equals("png") ? "png" : "jpeg"),
                    encode(job.result, format));
        }
    }

    /** JPEG has no alpha, so the picture is drawn on white first. */
    private static byte[] encode(BufferedImage image, String format) throws IOException {
        BufferedImage out = image;
        if (format.equals("jpg")) {
            out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, format, bytes);
        return bytes.toByteArray();
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** The app's converters may send values JSON-encoded ("1", "\"1\"", true). */
    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8).trim().replace("\"", "");
    }

    private static int number(byte[] part) {
        try {
            return Integer.parseInt(text(part));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            start += boundary.length();
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) break;
            Matcher name = namePattern.matcher(new String(body, start, headersEnd - start,
                    StandardCharsets.ISO_8859_1));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String sha1(byte[]... chunks) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte[] chunk : chunks) digest.update(chunk);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "waifu2x-stand-in");
        thread.setDaemon(true);
        return thread;
    }
}
