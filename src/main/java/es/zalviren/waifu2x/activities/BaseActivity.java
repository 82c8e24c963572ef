/*
 * Answers true to ClosableActivity's isFullScreen query for every subclassing activity.
 */
package es.zalviren.waifu2x.activities;

import es.nutsoftware.utils.activity.ClosableActivity;

public class BaseActivity extends ClosableActivity {
    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
