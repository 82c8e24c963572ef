/*
 * Supplies the shared splash base class with the activity_splash layout, a delay of 1500 and an
 * intent for MainActivity built from the application context.
 */
package es.zalviren.waifu2x.activities.splash;

import android.content.Intent;

import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.activities.MainActivity;

public class SplashActivity extends es.nutsoftware.utils.activity.SplashActivity {
    @Override
    protected Intent getTargetIntent() {
        return new Intent(getApplicationContext(), MainActivity.class);
    }

    @Override
    protected int getDelay() {
        return 1500;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }
}
