/*
 * Formats the time left before a meeting in days, hours and minutes.
 */
package ee.talnotor.abiline;

final class MeetingCountdown
{
	static String text( long startsAt, long now, boolean english )
	{
		if ( startsAt <= now ) return english ? I18n.es("Starting now") : "Algab nüüd";
		// Rounds up to whole minutes, so 61 seconds left shows as 2 min.
		long totalMinutes = ( startsAt - now + 59_999L ) / 60_000L;
		long days = totalMinutes / 1440L;
		long hours = totalMinutes % 1440L / 60L;
		long minutes = totalMinutes % 60L;
		return ( english ? I18n.es("Starts in ") : "Alguseni " ) + ( days > 0L ? days + ( english ? " d " : " p " ) : "" )
			+ ( hours > 0L ? hours + " h " : "" ) + minutes + " min";
	}
}
