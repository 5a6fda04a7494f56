/*
 * Reads the URI a ringtone picker returned in its result intent, using the typed overload; gives
 * null when the extra is absent.
 */
package app.compat;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Intent extras read the API 33 way.
 */
public final class IntentHelper {
    private IntentHelper() {
    }

    public static Uri getPickedUri(Intent data) {
        return data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.class);
    }
}
