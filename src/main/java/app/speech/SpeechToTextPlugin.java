package app.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import app.intents.CallbackRunnable;

import app.kiosk.callbacks.StartupRunnable;

import app.streams.StreamHandlerHolder;

/**
 * The speech plug-in: creates the recognizer and sends its results and errors to Dart.
 */
public final class SpeechToTextPlugin extends StreamHandlerHolder implements RecognitionListener {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Set to bind to the first RecognitionService that the package manager lists.
    public boolean intentLookup;
    public SpeechRecognizer speechRecognizer;
    public MethodResultHandler activeResult;

    public SpeechToTextPlugin(Context context) {
        this.context = context;
    }

    public void debugLog(String message) {
        Log.d("SpeechToTextPlugin", message);
    }

    // Creates the recognizer on the main looper; a call that StartupRunnable did not answer with
    // an error is answered with true.
    public void initialize(MethodResultHandler result, boolean onDevice) {
        activeResult = result;
        handler.post(() -> {
            new StartupRunnable(this, onDevice).run();
            if (activeResult != null) {
                activeResult.success(true);
                activeResult = null;
            }
        });
    }

    @Override
    public void onResults(Bundle results) {
        handler.post(new CallbackRunnable(this, "textRecognition",
                results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION), 4));
    }

    @Override
    public void onError(int error) {
        handler.post(new CallbackRunnable(this, "notifyError", error, 4));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
