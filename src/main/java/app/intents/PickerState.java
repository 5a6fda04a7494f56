package app.intents;

import android.content.Intent;
import android.provider.ContactsContract;

import app.messaging.ContactRequest;

import app.plugins.PluginContext;

import app.speech.MethodResultHandler;

import base.BaseActivity;

/**
 * A picker started for a result; its {@link ActivityResultListener} answers the pending call.
 */
public final class PickerState extends PluginContext {
    public final BaseActivity activity;
    public final int requestCode;
    public final Intent intent;
    public MethodResultHandler pendingResult;

    public PickerState(BaseActivity activity, int requestCode, Intent intent, int kind) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.intent = intent;
        activity.addActivityResultListener(new ActivityResultListener(this, kind));
    }

    @Override
    public void handle(ContactRequest request, MethodResultHandler result) {
        pendingResult = result;
        Object id = request.argument("id");
        // A call that names a contact opens that contact for editing instead of the picker.
        if (id != null) {
            activity.runOnUiThread(new CallbackRunnable(activity,
                    ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(id.toString()).build(), this, 1));
        } else {
            activity.runOnUiThread(new CallbackRunnable(activity, intent, this, 0));
        }
    }
}
