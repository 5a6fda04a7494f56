/*
 * Robolectric tests for the activity's intent-based plug-ins, plus the serial executor, the
 * launcher and permission requests. Each plug-in test drives a plug-in obtained from MainActivity
 * and reads the intent it started from the shadow activity. It then feeds a result back and
 * compares what RecordingResult collected. A small provider registered under the contacts
 * authority serves contact 42, so contact reads return fixed data.
 */
package app.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import app.RecordingResult;

import app.executors.SerialExecutorTask;

import app.launcher.ActivityLauncher;

import app.messaging.ActivityResultDelegate;
import app.messaging.ContactRequest;

import app.permissions.PermissionOptions;

import com.talrabex.mobile.luna_senior.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Contact 42's URI; the picker is expected to answer with the id 42 taken from it.
     */
    private static final Uri CONTACT_42 = Uri.parse("content://com.android.contacts/contacts/42");

    /**
     * The contacts provider, the host's part: contact 42 is Ann, with one phone number.
     */
    public static final class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only selection argument 42 yields a row, and any other id gets an empty cursor; a
            // URI path containing phones yields the number instead of the name.
            if ("42".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{uri.getPath().contains("phones") ? "555 1234" : "Ann"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MainActivity activity;
    private final RecordingResult result = new RecordingResult();

    @Before
    public void setUp() {
        // setupActivity runs create, start and resume, so BaseActivity.onCreate has built every
        // plug-in before each test.
        activity = Robolectric.setupActivity(MainActivity.class);
        // Registering under ContactsContract.AUTHORITY routes the plug-ins' contacts queries to
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Pops the next activity started for result, so each call consumes one recorded start.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void contactPickAnswersTheIdOnceAndOnlyForItsRequestCode() {
        activity.getContactPicker().handle(new ContactRequest("pick", null), result);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(activity.getContactPicker().requestCode, pick.requestCode);
        Intent picked = new Intent().setData(CONTACT_42);
        // The same OK result is delivered twice but must leave a single answer, so the picker
        // answers at most once per launch.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(List.of("42"), result.answers);
        // Request code 1 belongs to no plug-in, so every listener must decline it.
        for (ActivityResultDelegate listener : activity.getActivityResultListeners()) {
            assertFalse(listener.onActivityResult(1, Activity.RESULT_OK, picked));
        }
    }

    @Test
    public void editorOpensTheNamedContactAndACancelAnswersNull() {
        // The editor was constructed with an ACTION_INSERT intent, yet an edit request carrying id
        // 42 must open ACTION_EDIT on that contact's URI.
        activity.getContactEditor().handle(new ContactRequest("edit", Map.of("id", "42")), result);
        ShadowActivity.IntentForResult edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(CONTACT_42, edit.intent.getData());
        // A cancel with no data must produce exactly one answer, and that answer is null.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, result.answers.size());
        assertNull(result.answers.get(0));
    }

    @Test
    public void ringtonePickerAnswersThePickedUri() {
        activity.getRingtonePicker().handle(new ContactRequest("pick", null), result);
        ShadowActivity.IntentForResult pick = started();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked tone travels in EXTRA_RINGTONE_PICKED_URI, and the answer is its string form.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(List.of(tone.toString()), result.answers);
    }

    @Test
    public void contactsGetAnswersTheContactFromTheExecutor() throws InterruptedException {
        // get runs on an executor, so the answer is there only after await has slept and idled the
        // main looper. Asking for phone alone still returns the id and displayName alongside the
        // phones list.
        activity.getContactsPlugin().onMethodCall(
                new ContactRequest("get", Map.of("id", "42", "properties", List.of("phone"))), result);
        result.await();
        assertEquals(List.of(Map.of("id", "42", "displayName", "Ann", "phones", List.of("555 1234"))), result.answers);
    }

    @Test
    public void failingOrUnknownContactsCallsAreAnswered() throws InterruptedException {
        // A get without an id is answered as an error, which RecordingResult records as code,
        // colon, message; an unknown method such as delete is answered notImplemented.
        activity.getContactsPlugin().onMethodCall(new ContactRequest("get", Map.of()), result);
        result.await();
        assertEquals(List.of("flutter_contacts_error: Failed to handle get: no contact id"), result.answers);

        // A fresh recorder is needed because await stops as soon as any answer exists, and the
        // first recorder already holds one.
        RecordingResult unknown = new RecordingResult();
        activity.getContactsPlugin().onMethodCall(new ContactRequest("delete", Map.of()), unknown);
        unknown.await();
        assertEquals(List.of("notImplemented"), unknown.answers);
    }

    @Test
    public void externalPickIsReadWithItsPropertiesOnTheExecutor() throws InterruptedException {
        ContactPickerState contacts = activity.getContactsPlugin();
        contacts.onMethodCall(new ContactRequest("openExternalPick", Map.of("properties", List.of("phone"))), result);
        ShadowActivity.IntentForResult pick = null;
        // The pick intent is started from background work, so the loop polls up to 500 times,
        // every 10 ms, idling the main looper before each check.
        for (int i = 0; i < 500 && pick == null; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            pick = started();
        }
        assertEquals(contacts.requestCode, pick.requestCode);
        // The result comes back under the contacts plug-in's own request code, and the contact is
        // then read with the requested phone property.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(CONTACT_42));
        result.await();
        assertEquals(List.of(Map.of("id", "42", "displayName", "Ann", "phones", List.of("555 1234"))), result.answers);
    }

    @Test
    public void serialExecutorRunsOneQueuedTaskAPass() {
        List<Runnable> passes = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        // The executor hands each pass to passes::add instead of running it, so the test runs
        // passes by hand. After one pass only a has run, and two more passes run b and then c.
        SerialExecutorTask serial = new SerialExecutorTask(passes::add);
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> ran.add("b"));
        serial.execute(() -> ran.add("c"));
        passes.remove(0).run();
        assertEquals(List.of("a"), ran);
        passes.remove(0).run();
        passes.remove(0).run();
        assertEquals(List.of("a", "b", "c"), ran);
    }

    @Test
    public void launcherStartsTheIntentAndAnswersNull() {
        ActivityLauncher launcher = new ActivityLauncher(activity);
        // Kinds 2, 7 and 10 each start the intent through the launcher and answer null once; a new
        // recorder per kind keeps the counts apart.
        for (int kind : new int[]{2, 7, 10}) {
            RecordingResult answer = new RecordingResult();
            new CallbackRunnable(launcher, new Intent(Intent.ACTION_DIAL), answer, kind).run();
            assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
            assertEquals(1, answer.answers.size());
            assertNull(answer.answers.get(0));
        }
    }

    @Test
    public void permissionsAreRequestedWithTheOptionsRequestCode() {
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        // Kind 3 with an activity requests the permissions, taking request code 7 from
        // PermissionOptions.
        new CallbackRunnable(activity, permissions, new PermissionOptions(7), 3).run();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(List.of(permissions), List.of(request.requestedPermissions));
    }
}
