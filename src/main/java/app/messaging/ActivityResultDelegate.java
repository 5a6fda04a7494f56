package app.messaging;

import android.content.Intent;

/**
 * Receives the activity results; returns true when it claims the result.
 */
public interface ActivityResultDelegate {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
