/*
 * Robolectric tests for MainActivity's kiosk behaviour, phone-state listening, torch, ringtone and
 * alarm, and phone-number matching. The controller sets up the activity before each test. Tests
 * then set its public flags directly and drive it through lifecycle calls, runnables or idling the
 * main looper for exact times. They check the lock task state, the window flags, the bar behaviour
 * and the intents started.
 */
package com.talrabex.mobile.luna_senior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.kiosk.callbacks.MainActivityRunnable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The action every return intent carries; assertReturnStarted checks it together with the
     * launch flags.
     */
    private static final String RETURN_TO_LUNA = "com.talrabex.mobile.RETURN_TO_LUNA";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;
    private ShadowApplication application;

    @Before
    public void setUp() {
        activity = controller.setup().get();
        application = shadowOf(activity.getApplication());
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean keepsScreenOn() {
        // True when FLAG_KEEP_SCREEN_ON is set in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private int barsBehavior() {
        return activity.getWindow().getInsetsController().getSystemBarsBehavior();
    }

    private void assertReturnStarted() {
        // Takes the next started activity from the application and requires the return action and
        // all four flags; other flags may also be set.
        Intent started = application.getNextStartedActivity();
        assertEquals(RETURN_TO_LUNA, started.getAction());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void lockActionLocksTheKioskAndUnlocksIt() {
        // With kiosk mode on, locking enters lock task, keeps the screen on and lets hidden bars
        // show only on a swipe; unlocking undoes all three.
        activity.kioskEnabled = true;
        activity.runLockAction(true);
        assertTrue(activity.lockTaskActive);
        assertTrue(shadowOf(activity).isLockTask());
        assertTrue(keepsScreenOn());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, barsBehavior());

        activity.runLockAction(false);
        assertFalse(activity.lockTaskActive);
        assertFalse(shadowOf(activity).isLockTask());
        assertFalse(keepsScreenOn());
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, barsBehavior());

        // During an exit, locking stops lock task and shows the bars but keeps the screen on.
        activity.runLockAction(true);
        // The lock just before sets the screen-on flag, which the lock during the exit then leaves
        // in place.
        activity.exitInProgress = true;
        activity.runLockAction(true);
        assertFalse(shadowOf(activity).isLockTask());
        assertTrue(keepsScreenOn());
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, barsBehavior());
    }

    @Test
    public void returnStartsTheLauncherAndItsIntentLocksAgain() {
        activity.kioskEnabled = true;
        activity.returnPending = true;
        // Starts the return intent and clears the pending flag.
        activity.returnToLuna();
        assertReturnStarted();
        assertFalse(activity.returnPending);

        activity.returnPending = true;
        // Delivering the return action as a new intent also clears the pending return and locks
        // again.
        controller.newIntent(new Intent(RETURN_TO_LUNA));
        assertFalse(activity.returnPending);
        assertTrue(activity.lockTaskActive);
    }

    @Test
    public void leavingTheKioskRelaunchesItOnce150msLater() {
        activity.kioskEnabled = true;
        controller.pause().stop();
        // After pause, stop and userLeaving, the relaunch waits 150 ms. At 149 ms nothing has
        // started, at 150 ms the return intent has, and no second start follows.
        controller.userLeaving();
        idleFor(149);
        assertNull(application.getNextStartedActivity());
        idleFor(1);
        assertReturnStarted();
        assertNull(application.getNextStartedActivity());
    }

    @Test
    public void scheduledReturnRuns350msAfterTheLatestCall() {
        activity.kioskEnabled = true;
        activity.returnPending = true;
        MainActivity.scheduleRelaunch(activity);
        idleFor(200);
        // Each schedule call restarts the 350 ms wait, so the second call at 200 ms moves the run
        // to 550 ms. At 549 ms the return is still pending, and one more millisecond runs it.
        MainActivity.scheduleRelaunch(activity);
        idleFor(349);
        assertTrue(activity.returnPending);
        idleFor(1);
        assertFalse(activity.returnPending);
        assertTrue(activity.lockTaskActive);
    }

    @Test
    public void relaunchStepsFollowTheKioskState() {
        // With kiosk mode off, step 1 only clears the pending return; during an exit it keeps it.
        activity.returnPending = true;
        new MainActivityRunnable(activity, 1).run();
        assertFalse(activity.returnPending);
        activity.kioskEnabled = true;
        activity.exitInProgress = true;
        activity.returnPending = true;
        // Kiosk mode is on but an exit is in progress, so nothing starts and the pending flag
        // stays set.
        new MainActivityRunnable(activity, 1).run();
        assertTrue(activity.returnPending);
        assertNull(application.getNextStartedActivity());

        activity.exitInProgress = false;
        // Once the exit ends, step 1 starts the return and locks, and step 2 starts the return
        // again.
        new MainActivityRunnable(activity, 1).run();
        assertReturnStarted();
        assertTrue(activity.lockTaskActive);
        new MainActivityRunnable(activity, 2).run();
        assertReturnStarted();
    }

    @Test
    public void callsNeedThePhonePermissionAndScheduleTheReturn() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        assertNull(shadowOf(telephony).getListener());
        application.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The listener is registered only with READ_PHONE_STATE granted, so pause and resume
        // repeat the registration that found no permission during setup.
        controller.pause().resume();
        assertSame(activity.getPhoneStateListener(), shadowOf(telephony).getListener());

        activity.kioskEnabled = true;
        // Ringing marks a return as pending; going idle schedules it, and 350 ms later the return
        // has run and locked.
        activity.getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertTrue(activity.returnPending);
        activity.getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        idleFor(350);
        assertFalse(activity.returnPending);
        assertTrue(activity.lockTaskActive);
    }

    @Test
    public void torchSwitchesTheCameraWithAFlash() {
        // With no cameras setTorch returns false; once camera 1 has a flash, its torch is switched
        // on and reported on.
        assertFalse(activity.setTorch(true));
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager cameras = shadowOf(activity.getSystemService(CameraManager.class));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.addCamera("1", withFlash);
        assertTrue(activity.setTorch(true));
        assertTrue(cameras.getTorchMode("1"));
        assertTrue(activity.getTorchOn());
    }

    @Test
    public void ringtoneLoopsAndStopAlarmRestoresTheVolumeOnce() {
        // Registers 1000 ms of media for the default ringtone URI so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(activity.startRingtone());
        MediaPlayer player = activity.getRingtonePlayer();
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        // A second start leaves the first player released, in state END.
        assertTrue(activity.startRingtone());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        activity.setToneGenerator(new ToneGenerator(AudioManager.STREAM_ALARM, 100));
        activity.setVibrator(activity.getSystemService(Vibrator.class));
        // The first stopAlarm restores the saved music volume of 5 and clears the player, the tone
        // generator and the vibrator.
        activity.setSavedMusicVolume(5);
        activity.stopAlarm();
        assertNull(activity.getRingtonePlayer());
        assertNull(activity.getToneGenerator());
        assertNull(activity.getVibrator());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After the volume is set to 2, a second stopAlarm leaves it alone, so the saved volume is
        // applied only once.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        activity.stopAlarm();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void phoneNumbersMatchByCompareOrBySevenDigitsOrMore() {
        // Formatting and a leading country code do not block a match, while one differing final
        // digit does.
        assertTrue(MainActivity.phoneNumbersMatch("+1 555 123 4567", "(555) 123-4567"));
        assertFalse(MainActivity.phoneNumbersMatch("555 123 4567", "555 123 4568"));
        // Not equal for compare, but the same seven digits; under seven digits only compare counts.
        assertTrue(MainActivity.phoneNumbersMatch("555-1234#", "5551234"));
        // Six digits fall below the seven-digit rule, so only the compare decides, and it finds no
        // match.
        assertFalse(MainActivity.phoneNumbersMatch("123-456#", "123456"));
    }
}
