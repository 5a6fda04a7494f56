// Stand-in for a shrunk helper class of the host build: only the two members the code calls.
package android.support.v4.media.session;

import java.util.Collections;
import java.util.List;

import app.results.ResultFailure;

public final class a_2 {
    private a_2() {
    }

    // The failure value that ResultFailure.exceptionOrNull reads back.
    public static Object q(Throwable exception) {
        return new ResultFailure(exception);
    }

    public static List<Object> K(Object element) {
        return Collections.singletonList(element);
    }
}
