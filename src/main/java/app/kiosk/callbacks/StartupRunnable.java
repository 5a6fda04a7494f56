/*
 * Runs one of two setup tasks, fixed by the constructor used. For a MainActivity it applies or
 * releases lock task mode, the keep-screen-on flag and system bar visibility. For
 * SpeechToTextPlugin it builds a SpeechRecognizer and registers the plugin as its listener. When
 * enabled is false the activity is always released, while for the plugin enabled allows on-device
 * recognition. If no recognizer ends up set, a pending method call is failed with
 * recognizerNotAvailable and cleared.
 */
package app.kiosk.callbacks;

import app.speech.MethodResultHandler;
import app.speech.SpeechToTextPlugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.WindowManager;

import com.talrabex.mobile.luna_senior.MainActivity;

import java.util.List;

import app.collections.ListHelper;

/**
 * Either switches the activity's lock task mode on or off, or creates the speech recognizer,
 * depending on {@link #kind}.
 */
public final class StartupRunnable implements Runnable {
    /**
     * Set to 0 by the activity constructor and 1 by the plugin constructor; run treats any value
     * other than 0 as the plugin path.
     */
    public final int kind;
    public final boolean enabled;
    public final Object target;

    public StartupRunnable(boolean enabled, MainActivity target) {
        kind = 0;
        this.enabled = enabled;
        this.target = target;
    }

    public StartupRunnable(SpeechToTextPlugin target, boolean enabled) {
        kind = 1;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                if (enabled) {
                    // During an exit, an enabled request still stops lock task and shows the
                    // system bars, though the screen is kept on.
                    if (!activity.exitInProgress) {
                        if (activity.kioskEnabled) {
                            // If lock task is already active, only the flag is synced and
                            // startLockTask is not called again.
                            if (activity.isLockTaskActive()) {
                                activity.lockTaskActive = true;
                            } else {
                                // A thrown exception from startLockTask leaves lockTaskActive
                                // false instead of propagating, and the screen flag and bar hiding
                                // below still run.
                                try {
                                    activity.startLockTask();
                                    activity.lockTaskActive = true;
                                } catch (Exception e) {
                                    activity.lockTaskActive = false;
                                }
                            }
                        }
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        activity.hideSystemBars();
                    } else {
                        activity.stopLockTaskModeCompat();
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        activity.showSystemBars();
                    }
                } else {
                    activity.stopLockTaskModeCompat();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.showSystemBars();
                }
            }
            default -> {
                SpeechToTextPlugin sttPlugin = (SpeechToTextPlugin) target;
                SpeechRecognizer speechRecognizer;
                sttPlugin.debugLog("Creating recognizer");
                // With intentLookup set, the recognizer is bound to an explicit recognition
                // service found by querying the package manager.
                if (sttPlugin.intentLookup) {
                    Context context = sttPlugin.context;
                    ComponentName componentName = null;
                    if (context != null) {
                        List<ResolveInfo> recognitionServices = context.getPackageManager().queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
                        sttPlugin.debugLog("RecognitionService, found: " + recognitionServices.size());
                        for (ResolveInfo recognitionService : recognitionServices) {
                            ServiceInfo serviceInfo = recognitionService.serviceInfo;
                            if (serviceInfo != null) {
                                sttPlugin.debugLog("RecognitionService: packageName: " + serviceInfo.packageName + ", name: " + serviceInfo.name);
                            }
                        }
                        // Use the first recognition service found, if any.
                        ResolveInfo resolveInfo = ListHelper.firstOrNull(recognitionServices);
                        if (resolveInfo != null) {
                            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                            if (serviceInfo != null) {
                                componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                            }
                        }
                    }
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, componentName);
                    sttPlugin.debugLog("Setting listener after intent lookup");
                    speechRecognizer.setRecognitionListener(sttPlugin);
                    sttPlugin.speechRecognizer = speechRecognizer;
                } else {
                    // On-device recognition is tried only on Android 12 or later with enabled
                    // true; if it is unavailable, the default recognizer below is created instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && enabled) {
                        if (SpeechRecognizer.isOnDeviceRecognitionAvailable(sttPlugin.context)) {
                            speechRecognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(sttPlugin.context);
                            sttPlugin.debugLog("Setting on device listener");
                            speechRecognizer.setRecognitionListener(sttPlugin);
                            sttPlugin.speechRecognizer = speechRecognizer;
                        }
                    }
                    // A recognizer already set, by the on-device branch or by an earlier run, is
                    // kept.
                    if (sttPlugin.speechRecognizer == null) {
                        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(sttPlugin.context);
                        sttPlugin.debugLog("Setting default listener");
                        speechRecognizer.setRecognitionListener(sttPlugin);
                        sttPlugin.speechRecognizer = speechRecognizer;
                    }
                }
                // When no branch produced a recognizer, the pending result is failed once and
                // cleared so it is not answered again.
                if (sttPlugin.speechRecognizer == null) {
                    Log.e("SpeechToTextPlugin", "Speech recognizer null");
                    MethodResultHandler methodResultHandler = sttPlugin.activeResult;
                    if (methodResultHandler != null) {
                        methodResultHandler.error("recognizerNotAvailable", "Speech recognizer null", "");
                    }
                    sttPlugin.activeResult = null;
                }
            }
        }
    }
}
