/*
 * Holds one shared immutable empty set; adding to it throws.
 */
package app.collections;

import java.util.Collections;
import java.util.Set;

public final class EmptyStateSet {
    public static final Set INSTANCE = Collections.emptySet();

    private EmptyStateSet() {
    }
}
