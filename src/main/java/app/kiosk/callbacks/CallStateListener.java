package app.kiosk.callbacks;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talrabex.mobile.luna_senior.MainActivity;

/**
 * Marks a return to the launcher as pending while a call rings or is off-hook, and schedules that
 * return once the line goes idle again.
 */
public final class CallStateListener extends PhoneStateListener {
    public final MainActivity activity;

    public CallStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> activity.returnPending = true;
            default -> {
                if (activity.returnPending) {
                    MainActivity.scheduleRelaunch(activity);
                }
            }
        }
    }
}
