package es.zalviren.waifu2x;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import es.zalviren.waifu2x.activities.MainActivity;
import es.zalviren.waifu2x.activities.splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is the host: `mvn -q test -Dtest=Launch`. It starts the
 * waifu2x stand-in server, lets Robolectric create WaifuApplication and SplashActivity, lets the
 * splash's delay pass and opens the activity that the splash started.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Waifu2xTesting.startServer();
        System.out.println("waifu2x server: " + System.getProperty("waifu2x.v1.url"));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("Showing " + splash.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Splash finished: " + splash.isFinishing());
        System.out.println("Showing " + main.getClass().getName() + " with sections "
                + Waifu2xTesting.texts(main.findViewById(R.id.section_select_image)) + " "
                + Waifu2xTesting.texts(main.findViewById(R.id.section_go_pro)) + " "
                + Waifu2xTesting.texts(main.findViewById(R.id.section_patreon)));
    }
}
