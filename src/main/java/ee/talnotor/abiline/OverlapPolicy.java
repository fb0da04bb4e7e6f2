package ee.talnotor.abiline;

import java.util.Set;

final class OverlapPolicy {
    static boolean needsConfirmation(Set<String> actualWaterActive, Set<String> assistantWaterActive) {
        // An empty actual set never needs confirmation; a null assistant set counts as covering
        // nothing.
        return !actualWaterActive.isEmpty() && (assistantWaterActive == null || !assistantWaterActive.containsAll(actualWaterActive));
    }

    static boolean overlaps(long aStart, long aEnd, long bStart, long bEnd) {
        // Half-open ranges: [0,5) and [5,9) do not overlap, and empty or reversed ranges never do.
        return aStart < aEnd && bStart < bEnd && aStart < bEnd && aEnd > bStart;
    }
}
