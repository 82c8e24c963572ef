package es.zalviren.waifu2x;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import waifu2x.server.Waifu2xServer;

/**
 * What the tests and the launcher share: the waifu2x stand-in server, started once for the JVM
 * and named in the system properties that Constants reads, and waiting on the main looper.
 */
public class Waifu2xTesting {

    private static Waifu2xServer sServer;
    private static HttpContext sStatus;

    public static void startServer() throws IOException {
        if (sServer == null) {
            sServer = new Waifu2xServer(0);
            String address = sServer.getAddress();
            System.setProperty("waifu2x.v1.url", address);
            System.setProperty("waifu2x.v2.url", address);
        }
    }

    /**
     * Until restoreStatus, V2's status polls get this body in place of the server's answer. Gives
     * the number of polls.
     */
    public static AtomicInteger answerStatus(String body) throws Exception {
        Field field = Waifu2xServer.class.getDeclaredField("mServer");
        field.setAccessible(true);
        AtomicInteger polls = new AtomicInteger();
        sStatus = ((HttpServer) field.get(sServer)).createContext("/Home/statusjson", exchange -> {
            polls.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return polls;
    }

    public static void restoreStatus() {
        if (sStatus != null) sStatus.getServer().removeContext(sStatus);
        sStatus = null;
    }

    /** Runs the main looper, letting its clock move on, until the condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Taps the view and runs the main looper, which also lets ButterKnife's debouncing take the
     * next tap (it is shared by every test of the JVM).
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A PNG file of the given size, as a file:// uri. */
    public static Uri picture(File folder, String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) image.setRGB(x, x * height / width, 0xFF8800);
        File file = new File(folder, name);
        folder.mkdirs();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}
