package com.talrabex.mobile.luna_senior;

import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity the way its host does, with kiosk mode on, and prints what happened. Run by
 * the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        System.out.println("MainActivity created and started in " + activity.getPackageName());
        // Dart turns kiosk mode on through the kiosk channel; the example plays that part.
        activity.kioskEnabled = true;
        controller.resume();
        boolean screenOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        System.out.println("MainActivity resumed with kiosk mode on");
        System.out.println("lock task started: " + (activity.lockTaskActive && shadowOf(activity).isLockTask()));
        System.out.println("screen kept on: " + screenOn);
        System.out.println("plug-ins created: contacts, 3 pickers, speech; result listeners: "
                + activity.getActivityResultListeners().size());
    }
}
