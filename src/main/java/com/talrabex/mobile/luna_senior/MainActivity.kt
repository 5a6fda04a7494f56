/*
 * Keeps this activity in front as a kiosk launcher, with a torch, a looping ringtone and alarm
 * cleanup alongside. While kioskEnabled is set, leaving the screen (onStop or onUserLeaveHint)
 * posts relaunchRunnable after 150 ms. Regaining focus clears returnPending, hides the system bars
 * and enters lock task mode. The flags kioskEnabled, returnPending, exitInProgress and
 * lockTaskActive are shared by every lifecycle callback and decide whether relaunch or locking
 * happens. The call-state listener is registered on resume once READ_PHONE_STATE is granted and
 * unregistered in onDestroy.
 */
package com.talrabex.mobile.luna_senior

import display.WindowVisibility
import base.BaseActivity
import phone.PhoneDigitsHasher
import kiosk.KioskGuard
import app.kiosk.callbacks.CallStateListener
import app.kiosk.callbacks.StartupRunnable
import app.kiosk.callbacks.MainActivityRunnable
import app.activity.PermissionHelper

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.telephony.PhoneNumberUtils
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowInsets

class MainActivity : BaseActivity() {
    val channelName = "com.talrabex.mobile/kiosk"

    /**
     * All delayed work is posted to the main looper; removeCallbacks matches the exact runnable
     * instance, so each field below must be reused rather than recreated.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 350 ms later by scheduleRelaunch; returnToLuna, onNewIntent and onDestroy cancel it.
     */
    val returnToLunaRunnable = MainActivityRunnable(this, 0)
    /**
     * Posted 150 ms after the activity stops or the user leaves it; resume, focus gain,
     * relaunchIfEligible and onDestroy cancel it.
     */
    val relaunchRunnable = MainActivityRunnable(this, 4)

    @JvmField var kioskEnabled = false
    @JvmField var returnPending = false
    /**
     * Last known lock-task state, used as the fallback when ActivityManager cannot be queried.
     */
    @JvmField var lockTaskActive = false
    @JvmField var exitInProgress = false
    /**
     * Prevents registering the phone listener twice across repeated onResume calls.
     */
    var phoneListenerRegistered = false

    var knownEntries = LinkedHashSet<String>()

    var torchOn = false
    /**
     * Cached after the first successful lookup in setTorch.
     */
    var torchCameraId: String? = null

    var ringtonePlayer: MediaPlayer? = null
    /**
     * This and alarmStopRunnable are two separate instances built with the same arguments, so
     * stopAlarm has to remove each one.
     */
    val ringtoneRunnable = MainActivityRunnable(this, 3)

    var toneGenerator: ToneGenerator? = null
    var vibrator: Vibrator? = null
    val alarmStopRunnable = MainActivityRunnable(this, 3)
    /**
     * stopAlarm writes this back into STREAM_MUSIC and then clears it.
     */
    var savedMusicVolume: Int? = null

    var storedLevel: Int? = null
    var storedFlag: Boolean? = null
    var storedValue: Int? = null

    val phoneStateListener = CallStateListener(this)

    /**
     * Going through runOnUiThread lets this be called from any thread.
     */
    fun runLockAction(enable: Boolean) {
        runOnUiThread(StartupRunnable(enable, this))
    }

    /**
     * Pending state and callbacks are cleared before the launch so that no stale relaunch fires
     * once the activity is in front.
     */
    fun returnToLuna() {
        returnPending = false
        mainHandler.removeCallbacks(relaunchRunnable)
        mainHandler.removeCallbacks(returnToLunaRunnable)
        KioskGuard.stopReturnService(this)
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.action = "com.talrabex.mobile.RETURN_TO_LUNA"
        // NEW_TASK is needed because the start goes through the application context; SINGLE_TOP
        // with CLEAR_TOP routes to the existing instance through onNewIntent.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        )
        applicationContext.startActivity(intent)
    }

    /**
     * Relaunch callbacks and the return service are stopped first so nothing brings back the
     * activity being destroyed; the torch is turned off only if this class turned it on.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacks(relaunchRunnable)
        mainHandler.removeCallbacks(returnToLunaRunnable)
        KioskGuard.stopReturnService(this)
        if (phoneListenerRegistered) {
            try {
                val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                @Suppress("DEPRECATION")
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            } catch (_: Exception) {
            } finally {
                // The flag is cleared even if unregistering throws.
                phoneListenerRegistered = false
            }
        }
        stopLockTaskModeCompat()
        if (torchOn) setTorch(false)
        stopAlarm()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent instead of the launching one.
        setIntent(intent)
        if (intent.action == "com.talrabex.mobile.RETURN_TO_LUNA") {
            returnPending = false
            mainHandler.removeCallbacks(relaunchRunnable)
            mainHandler.removeCallbacks(returnToLunaRunnable)
            KioskGuard.stopReturnService(this)
            if (kioskEnabled) {
                runLockAction(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Registration is retried on every resume until the permission is granted and listen
        // succeeds.
        if (!phoneListenerRegistered) {
            val hasPhoneStatePermission = PermissionHelper.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            if (hasPhoneStatePermission) {
                try {
                    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    @Suppress("DEPRECATION")
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                    phoneListenerRegistered = true
                } catch (_: Exception) {
                    phoneListenerRegistered = false
                }
            }
        }

        // Both branches end in runLockAction(true); relaunchIfEligible additionally clears
        // returnPending and skips the call when the activity is finishing.
        if (kioskEnabled && !exitInProgress) {
            if (returnPending) {
                relaunchIfEligible()
            } else {
                runLockAction(true)
            }
        }

        // When a return is pending, the relaunch runnable and the return service are left running.
        if (!returnPending && !exitInProgress) {
            mainHandler.removeCallbacks(relaunchRunnable)
            KioskGuard.stopReturnService(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing before posting leaves only one relaunch queued, even when onStop and
        // onUserLeaveHint both fire.
        if (kioskEnabled && !returnPending) {
            mainHandler.removeCallbacks(relaunchRunnable)
            mainHandler.postDelayed(relaunchRunnable, 150)
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (kioskEnabled && !returnPending) {
            mainHandler.removeCallbacks(relaunchRunnable)
            mainHandler.postDelayed(relaunchRunnable, 150)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && kioskEnabled && !exitInProgress) {
            returnPending = false
            mainHandler.removeCallbacks(relaunchRunnable)
            KioskGuard.stopReturnService(this)
            hideSystemBars()
            if (kioskEnabled) {
                // startLockTask is skipped when the system already reports lock mode; if it
                // throws, lockTaskActive records false.
                if (isLockTaskActive()) {
                    lockTaskActive = true
                } else {
                    try {
                        startLockTask()
                        lockTaskActive = true
                    } catch (_: Exception) {
                        lockTaskActive = false
                    }
                }
            }
        }
    }

    /**
     * Any exception from the system query falls back to the cached lockTaskActive.
     */
    fun isLockTaskActive(): Boolean {
        return try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        } catch (_: Exception) {
            lockTaskActive
        }
    }

    fun relaunchIfEligible() {
        if (!kioskEnabled || exitInProgress || isFinishing) return
        returnPending = false
        mainHandler.removeCallbacks(relaunchRunnable)
        KioskGuard.stopReturnService(this)
        runLockAction(true)
    }

    /**
     * On API 30 and later both WindowVisibility and the insets controller hide the bars; older
     * versions use immersive-sticky flags so the bars can reappear briefly on a swipe.
     */
    fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowVisibility.hideSystemBars(window)
            window.insetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowVisibility.showSystemBars(window)
            window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    fun stopLockTaskModeCompat() {
        // Returns early only when both the cached flag and the system report no lock; the flag is
        // reset in finally, even if stopLockTask throws.
        if (!lockTaskActive && !isLockTaskActive()) return
        try {
            stopLockTask()
        } catch (_: Exception) {
        } finally {
            lockTaskActive = false
        }
    }

    /**
     * Returns true only when setTorchMode succeeded, and torchOn changes only then. If no camera
     * has a flash, the id stays null and the search runs again on the next call.
     */
    fun setTorch(enable: Boolean): Boolean {
        return try {
            val cm = getSystemService(CameraManager::class.java) ?: return false
            if (torchCameraId == null) {
                torchCameraId = cm.cameraIdList.firstOrNull { id ->
                    cm.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                }
            }
            val id = torchCameraId ?: return false
            cm.setTorchMode(id, enable)
            torchOn = enable
            true
        } catch (_: Exception) {
            false
        }
    }

    fun startRingtone(): Boolean {
        // Prefers the ringtone the user set and falls back to the system default; returns false if
        // both are null.
        val uri =
            RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: return false

        return try {
            // A player left from an earlier call is stopped and released before the new one.
            stopRingtone()
            val mp = MediaPlayer()
            // Assigned before setDataSource so that, on failure, stopRingtone in the catch block
            // releases the half-built player.
            ringtonePlayer = mp
            mp.setDataSource(this, uri)
            // USAGE_MEDIA plays on the media stream, which is the stream whose volume stopAlarm
            // restores.
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            mp.isLooping = true
            // prepare is synchronous, so it blocks the calling thread while the source loads.
            mp.prepare()
            mp.start()
            true
        } catch (_: Exception) {
            stopRingtone()
            false
        }
    }

    fun stopRingtone() {
        // stop and release sit in separate try blocks so that a failing stop still lets release
        // run; the field is nulled either way.
        try {
            ringtonePlayer?.stop()
        } catch (_: Exception) {
        }
        try {
            ringtonePlayer?.release()
        } catch (_: Exception) {
        } finally {
            ringtonePlayer = null
        }
    }

    /**
     * Every step tolerates null fields, so this can run when no alarm is active, as it does from
     * onDestroy.
     */
    fun stopAlarm() {
        mainHandler.removeCallbacks(ringtoneRunnable)
        mainHandler.removeCallbacks(alarmStopRunnable)
        stopRingtone()
        try {
            toneGenerator?.release()
        } catch (_: Exception) {
        } finally {
            toneGenerator = null
        }
        try {
            vibrator?.cancel()
        } catch (_: Exception) {
        } finally {
            vibrator = null
        }
        val saved = savedMusicVolume
        if (saved != null) {
            try {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // A flags value of 0 changes the volume without showing any volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, saved, 0)
            } catch (_: Exception) {
            }
        }
        // Cleared even if restoring failed, so a later stopAlarm does not apply the old value
        // again.
        savedMusicVolume = null
    }

    companion object {
        // Falls back to comparing the digit-only forms when both numbers have at least 7 digits.
        @JvmStatic
        fun phoneNumbersMatch(first: String, second: String): Boolean {
            try {
                if (PhoneNumberUtils.compare(first, second)) {
                    return true
                }
                val firstDigits = first.filter { it.isDigit() }
                val secondDigits = second.filter { it.isDigit() }
                // Numbers such as "12-34" reduce to four digits, so unless compare matched they
                // return false without hashing; any exception also yields false.
                if (firstDigits.length >= 7 && secondDigits.length >= 7) {
                    return PhoneDigitsHasher.hash(firstDigits) == PhoneDigitsHasher.hash(secondDigits)
                }
            } catch (_: Exception) {
            }
            return false
        }

        @JvmStatic
        fun scheduleRelaunch(activity: MainActivity) {
            activity.mainHandler.removeCallbacks(activity.returnToLunaRunnable)
            activity.mainHandler.postDelayed(activity.returnToLunaRunnable, 350)
        }
    }
}
