/*
 * Finds the app's launcher activity through the package manager and starts it in Robolectric. It
 * then starts the activity that the first one launched next, printing both class names and the URL
 * last loaded into the second screen's webView. It asserts nothing, so it fails only if a step
 * throws.
 */
package com.zaltedex.parent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints where it went:
 * mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The class is resolved from the intent's component name, so any started activity can be
     * built, not one fixed type; setup drives it through create, start and resume.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that matches the launcher intent is taken; the test throws if there
        // is none.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        Activity splash = start(launcher.setClassName(info.packageName, info.name));
        // If the first screen started nothing, this intent is null and start throws.
        Activity screen = start(shadowOf(splash).getNextStartedActivity());
        // The second screen must have a WebView with the id webView, or the cast or the shadow
        // call fails.
        System.out.println("url:    " + shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
