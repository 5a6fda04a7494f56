package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.speech.MethodResultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's own result, as the tests play it: records each answer.
 */
public class RecordingResult extends MethodResultHandler {
    public final List<Object> answers = new ArrayList<>();

    public RecordingResult() {
        super(null);
    }

    @Override
    public void success(Object value) {
        answers.add(value);
    }

    @Override
    public void error(String code, String message, Object details) {
        answers.add(code + ": " + message);
    }

    @Override
    public void notImplemented() {
        answers.add("notImplemented");
    }

    // Lets background work finish and runs what it posted to the main looper.
    public void await() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
