package app.errors;

/**
 * Builds the error value of a failed channel call.
 */
public final class ErrorHelper {
    private ErrorHelper() {
    }

    public static IllegalStateException createError(String code, String message, Object details) {
        return new IllegalStateException(code + ": " + message);
    }
}
