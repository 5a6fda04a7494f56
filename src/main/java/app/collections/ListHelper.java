/*
 * Gives a list's first element, or null when the list is empty.
 */
package app.collections;

import java.util.List;

public final class ListHelper {
    private ListHelper() {
    }

    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
