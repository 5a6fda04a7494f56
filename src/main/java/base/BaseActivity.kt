/*
 * Builds the contact, picker, ringtone and speech plug-in objects when the activity is created.
 * Each activity result is offered to the registered listeners in the order they were added,
 * stopping at the first that returns true.
 */
package base

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import android.provider.ContactsContract
import app.intents.ContactPickerState
import app.intents.PickerState
import app.messaging.ActivityResultDelegate
import app.speech.SpeechToTextPlugin

/**
 * The activity side of the plug-ins: creates the activity-bound plug-in objects and hands each
 * activity result to the registered listeners until one claims it.
 */
open class BaseActivity : Activity() {
    val activityResultListeners = ArrayList<ActivityResultDelegate>()

    lateinit var contactsPlugin: ContactPickerState
    lateinit var contactPicker: PickerState
    lateinit var contactEditor: PickerState
    lateinit var ringtonePicker: PickerState
    lateinit var speechPlugin: SpeechToTextPlugin

    fun addActivityResultListener(listener: ActivityResultDelegate) {
        activityResultListeners.add(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit fields are set only here, so reading them before onCreate throws; each
        // picker gets its own request code, from 4700 to 4703, which its result is matched
        // against.
        contactsPlugin = ContactPickerState(this, 4700)
        contactPicker = PickerState(this, 4701, Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0)
        contactEditor = PickerState(this, 4702, Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI), 1)
        ringtonePicker = PickerState(this, 4703, Intent(RingtoneManager.ACTION_RINGTONE_PICKER), 3)
        speechPlugin = SpeechToTextPlugin(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // any stops at the first listener that returns true, so later listeners never see a
        // claimed result, and its Boolean is discarded.
        activityResultListeners.any { it.onActivityResult(requestCode, resultCode, data) }
    }
}
