package ee.talnotor.abiline;

import java.util.Set;

final class OverlapPolicy {
    static boolean needsConfirmation(Set<String> found, Set<String> confirmed) {
        // An empty found set never needs confirmation; a null confirmed set counts as covering
        // nothing.
        return !found.isEmpty() && (confirmed == null || !confirmed.containsAll(found));
    }

    static boolean overlaps(long aStart, long aEnd, long bStart, long bEnd) {
        // Half-open ranges: [0,5) and [5,9) do not overlap, and empty or reversed ranges never do.
        return aStart < aEnd && bStart < bEnd && aStart < bEnd && aEnd > bStart;
    }
}
