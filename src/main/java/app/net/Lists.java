package app.net;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class Lists {
    private Lists() {
    }

    /**
     * Compares two lists element by element; elements that are arrays are compared by content.
     */
    public static boolean areEqual(final List<?> a, final List<?> b) {
        // The same list, or two nulls, are equal.
        if (a == b) {
            return true;
        }
        // A null list equals only null.
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        final Iterator<?> i = a.iterator();
        final Iterator<?> j = b.iterator();
        // The sizes match, so j has an element whenever i does.
        while (i.hasNext()) {
            if (!Objects.deepEquals(i.next(), j.next())) {
                return false;
            }
        }
        return true;
    }
}
