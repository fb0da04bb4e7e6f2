/*
 * Filters candidate reminders to those whose due time, ten minutes before start, is still ahead,
 * drops duplicates by source, id and start, sorts by start and keeps at most the first 100. Each
 * Item derives its due time and a delivery window from LEAD and LATE, and builds the sentence to
 * be spoken.
 */
package ee.talnotor.abiline;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Orders upcoming reminders and decides when each one is due to be spoken. */
final class SpokenAlertPlan {
	/**
	 * LEAD is 600000 ms (10 minutes) before start; LATE is 300000 ms (5 minutes) of allowed
	 * lateness after the due time.
	 */
	static final long LEAD = 10L * 60L * 1000L;
	static final long LATE = 5L * 60L * 1000L;

	static List<Item> upcoming(List<Item> candidates, long wallMillis) {
		Map<String, Item> unique = new HashMap<>();
		// Items due at or before now are dropped; a later candidate with the same key replaces an
		// earlier one.
		for (Item item : candidates)
			if (item.due() > wallMillis) unique.put(item.key(), item);
		List<Item> selected = new ArrayList<>(unique.values());
		selected.sort(Comparator.comparingLong(item -> item.start));
		// Copies the sublist so the result does not stay backed by selected.
		return new ArrayList<>(selected.subList(0, Math.min(100, selected.size())));
	}

	static final class Item {
		final String source;
		final long id;
		final long start;
		final String title;

		Item(String source, long id, long start, String title) {
			this.source = source;
			this.id = id;
			this.start = start;
			// A null title becomes empty so speech can always append it.
			this.title = title == null ? "" : title;
		}

		String key() {
			// For source "c", id 42 and start 1000 the key is "c_42_1000".
			return source + "_" + id + "_" + start;
		}

		long due() {
			return start - LEAD;
		}

		boolean deliverable(long wallMillis) {
			// For a start at 12:00 the due time is 11:50, so delivery is allowed from 11:50
			// through 11:55 inclusive; at 11:56 the lateness exceeds LATE.
			return wallMillis >= due() && wallMillis < start && wallMillis - due() <= LATE;
		}

		String speech(boolean english) {
			// Source "t" is a fixed test sentence, ignoring start and title.
			if (source.equals("t"))
				return english ? I18n.es("This is your spoken reminder test.")
					: "See on sinu häälteavituse proov.";
			String time = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("HH:mm"));
			String prefix = source.equals("c")
				? (english ? I18n.es("Meeting at ") : "Kohtumine kell ")
				: (english ? I18n.es("Reminder at ") : "Meeldetuletus kell ");
			// Time is HH:mm in the device zone and the title is cut to 300 characters, e.g.
			// "Meeting at 09:30. " followed by the title.
			return prefix + time + ". " + title.substring(0, Math.min(title.length(), 300));
		}
	}
}
