package ee.talnotor.abiline;

/** When to check for updates again, and when a found version is worth a notice. */
final class UpdatePolicy {
    static final long DAY = 23 * 60 * 60_000L, RETRY = 2 * 60 * 60_000L;

    /** About daily after a success, sooner after a failed attempt; a clock that went back allows a check. */
    static boolean due(long now, long lastSuccess, long lastAttempt) {
        if (lastSuccess > now || lastAttempt > now) return true;
        if (lastAttempt > lastSuccess) return now - lastAttempt >= RETRY;
        return now - lastSuccess >= DAY;
    }

    static boolean newer(long installed, long code) {
        return code > installed;
    }

    /** Once per new version: a code already notified is not notified again. */
    static boolean notify(long installed, long code, long notifiedCode) {
        return newer(installed, code) && code != notifiedCode;
    }
}
