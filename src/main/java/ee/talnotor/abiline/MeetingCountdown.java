package ee.talnotor.abiline;

final class MeetingCountdown
{
	static String text( long startsAt, long now, boolean spanish )
	{
		if ( startsAt <= now ) return spanish ? I18n.es("Starting now") : "Algab nüüd";
		// Rounds up to whole minutes, so 61 seconds left shows 2 min. The minutes are then split
		// into days, hours and minutes.
		long started = ( startsAt - now + 59_999L ) / 60_000L;
		long days = started / 1440L;
		long hours = started % 1440L / 60L;
		long minutes = started % 60L;
		return ( spanish ? I18n.es("Starts in ") : "Alguseni " ) + ( days > 0L ? days + ( spanish ? " d " : " p " ) : "" )
			+ ( hours > 0L ? hours + " h " : "" ) + minutes + " min";
	}
}
