package app.results;

/**
 * The value of a call that failed, holding its exception.
 */
public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof ResultFailure failure ? failure.exception : null;
    }
}
