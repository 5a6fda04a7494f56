package app.launcher;

import android.content.Context;

import app.speech.MethodResultHandler;

/**
 * Starts activities for Dart and answers the call.
 */
public final class ActivityLauncher {
    public final Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    public void sendResult(MethodResultHandler result, Object value) {
        result.success(value);
    }
}
