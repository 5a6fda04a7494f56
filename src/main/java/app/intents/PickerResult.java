package app.intents;

import android.net.Uri;

import java.util.Set;

import app.speech.MethodResultHandler;

/**
 * Answers an external contact pick on the contacts executor; kind 0 reads the picked contact with
 * the requested properties.
 */
public final class PickerResult implements Runnable {
    public final Set properties;
    public final ContactPickerState state;
    public final MethodResultHandler result;
    public final String id;
    public final Uri uri;
    public final int kind;

    public PickerResult(Set properties, ContactPickerState state, MethodResultHandler result, String id, Uri uri, int kind) {
        this.properties = properties;
        this.state = state;
        this.result = result;
        this.id = id;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        state.sendResult(result, state.readContact(id, properties));
    }
}
