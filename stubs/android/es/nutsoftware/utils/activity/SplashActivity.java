/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): shows the subclass's layout,
 * then after its delay starts its target intent and closes.
 */
package es.nutsoftware.utils.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SplashActivity extends AppCompatActivity {

    protected abstract Intent getTargetIntent();

    protected abstract int getDelay();

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(getTargetIntent());
            finish();
        }, getDelay());
    }
}
