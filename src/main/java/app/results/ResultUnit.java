package app.results;

/**
 * The value of a call that succeeded with nothing to return.
 */
public final class ResultUnit {
    public static final ResultUnit INSTANCE = new ResultUnit();

    private ResultUnit() {
    }
}
