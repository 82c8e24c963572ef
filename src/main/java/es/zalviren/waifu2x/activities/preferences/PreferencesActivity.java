package es.zalviren.waifu2x.activities.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.activities.BaseActivity;

/**
 * Shows the switches of res/xml/preferences.xml. They are stored in the default
 * SharedPreferences, where FormActivity and the downloaders read them.
 */
public class PreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    public static class PreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
