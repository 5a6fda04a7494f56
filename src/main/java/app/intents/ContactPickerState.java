/*
 * Serves contact calls from Dart. onMethodCall queues each request on a serial executor over a
 * cached thread pool, and wraps the result so the answer is posted to the main looper. handle then
 * reads one contact by id, or starts the system contact picker. A pick stores its result and
 * requested properties in fields for the kind-2 activity result listener, which the constructor
 * registers under requestCode.
 */
package app.intents;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

import app.collections.EmptyStateSet;

import app.executors.SerialExecutorTask;

import app.messaging.ContactRequest;

import app.plugins.PluginContext;

import app.speech.MethodResultHandler;

import base.BaseActivity;

/**
 * The contacts plug-in: each call runs, one at a time, on a background executor.
 */
public final class ContactPickerState extends PluginContext {
    public final BaseActivity activity;
    public final int requestCode;
    /**
     * Calls run one at a time in arrival order, though each may run on a different pool thread.
     */
    public final SerialExecutorTask executor = new SerialExecutorTask(Executors.newCachedThreadPool());
    /**
     * Left set by an external pick, for the result listener to answer later.
     */
    public MethodResultHandler activeResult;
    /**
     * Starts as the shared empty set, so until a pick stores its own set no property such as
     * "phone" is requested.
     */
    public Set requestedProperties = EmptyStateSet.INSTANCE;

    public ContactPickerState(BaseActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // Registered once per instance, so results for requestCode reach this state.
        activity.addActivityResultListener(new ActivityResultListener(this, 2));
    }

    // The answer is posted back to the main looper through the wrapping MethodResultHandler.
    public void onMethodCall(ContactRequest request, MethodResultHandler result) {
        executor.execute(new CallbackRunnable(this, request, new MethodResultHandler(result), 11));
    }

    @Override
    public void handle(ContactRequest request, MethodResultHandler result) {
        switch (request.method) {
            case "get" -> {
                // A missing id throws NullPointerException with "no contact id" before any query,
                // and nothing is sent to result here.
                String id = Objects.requireNonNull((String) request.argument("id"), "no contact id");
                // An unknown id makes readContact give null, and that null is what Dart receives.
                sendResult(result, readContact(id, properties(request)));
            }
            case "openExternalPick" -> {
                activeResult = result;
                requestedProperties = properties(request);
                // The picker must start on the UI thread, so the start is posted there. handle
                // returns without answering and leaves result to the pick's outcome.
                activity.runOnUiThread(() -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), requestCode));
            }
            default -> result.notImplemented();
        }
    }

    private static Set properties(ContactRequest request) {
        Object properties = request.argument("properties");
        // The list is copied into a HashSet, so ["phone", "phone"] becomes {"phone"}; an argument
        // that is not a List fails the cast.
        return properties == null ? EmptyStateSet.INSTANCE : new HashSet<>((List) properties);
    }

    /**
     * Reads the contact's id and display name, and its phone numbers when "phone" is asked for;
     * null when no such contact exists.
     */
    public Map<String, Object> readContact(String id, Set properties) {
        ContentResolver resolver = activity.getContentResolver();
        // One array binds id to the "?" placeholder in both queries.
        String[] selectionArgs = {id};
        Map<String, Object> contact = new HashMap<>();
        try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME},
                Contacts._ID + " = ?", selectionArgs, null)) {
            // A null cursor or no matching row means no such contact, so null is returned and the
            // phone query never runs.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            contact.put("id", id);
            // Column 0 is DISPLAY_NAME, the only projected column.
            contact.put("displayName", cursor.getString(0));
        }
        // Without "phone" the map holds only id and displayName; with it, "phones" is present even
        // when the list is empty.
        if (properties.contains("phone")) {
            List<String> phones = new ArrayList<>();
            try (Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                    Phone.CONTACT_ID + " = ?", selectionArgs, null)) {
                // A null cursor leaves phones empty instead of failing.
                while (cursor != null && cursor.moveToNext()) {
                    phones.add(cursor.getString(0));
                }
            }
            contact.put("phones", phones);
        }
        return contact;
    }
}
