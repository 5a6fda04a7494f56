/*
 * Wraps the arguments in a fixed-size list that writes through to the argument array.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static List<Object> listOf(Object... elements) {
        return Arrays.asList(elements);
    }
}
