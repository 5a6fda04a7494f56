/*
 * Runs one MainActivity step chosen by action. Several of the steps are guarded by the activity's
 * kiosk, exit and finishing state.
 */
package app.kiosk.callbacks;

import com.talrabex.mobile.luna_senior.MainActivity;

/**
 * Task posted for {@link MainActivity}; {@link #action} selects which step runs.
 */
public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.relaunchIfEligible();
            case 1 -> {
                // The return and lock run only when kiosk mode is on, no exit is under way and the
                // activity is not finishing; otherwise returnPending is cleared, except during an
                // exit.
                if (activity.exitInProgress || !activity.kioskEnabled
                        || activity.isFinishing()) {
                    if (!activity.exitInProgress) {
                        activity.returnPending = false;
                    }
                } else {
                    activity.returnToLuna();
                    activity.runLockAction(true);
                }
            }
            case 2 -> activity.returnToLuna();
            case 3 -> activity.stopAlarm();
            default -> {
                // Calls returnToLuna only while kiosk mode is on, returnPending is not set and the
                // activity is not finishing.
                if (activity.kioskEnabled && !activity.returnPending && !activity.isFinishing()) {
                    activity.returnToLuna();
                }
            }
        }
    }
}
