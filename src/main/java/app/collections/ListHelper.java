package app.collections;

import java.util.List;

public final class ListHelper {
    private ListHelper() {
    }

    public static Object firstOrNull(List list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
