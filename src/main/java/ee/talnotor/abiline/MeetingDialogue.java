/*
 * Collects a meeting's date, time and title one answer at a time: step counts answered questions,
 * question picks the prompt, accept parses an answer and advances, and result builds the
 * EventCommand once all three are in. A known date starts at the time question.
 */
package ee.talnotor.abiline;

import java.time.LocalDate;
import java.time.LocalTime;

final class MeetingDialogue
{
	LocalDate date;
	LocalTime time;
	String title;
	int step;

	MeetingDialogue( LocalDate date )
	{
		this.date = date;
		step = date == null ? 0 : 1;
	}

	String question( boolean english )
	{
		if ( step == 0 ) return english ? I18n.es("What date?") : "Mis kuupäeval?";
		if ( step == 1 ) return english ? I18n.es("What time?") : "Mis kell?";
		return english ? I18n.es("What is the meeting called?") : "Mis on kohtumise pealkiri?";
	}

	void accept( String answer, boolean english, LocalDate today )
	{
		String text = answer.trim();
		// A rejected answer throws before step++, so the same question is asked again.
		if ( text.isEmpty() ) throw new IllegalArgumentException( english ? I18n.es("Please give an answer.") : "Palun ütle vastus." );
		if ( step == 0 )
		{
			LocalDate parsed = EventCommand.parseDate( english
				? ( I18n.spanish ? SpanishCommands.date( text ) : EnglishCommands.date( text ) )
				: text.replaceAll( "[.!?]+$", "" ), today );
			if ( parsed.isBefore( today ) ) throw new IllegalArgumentException( english ? I18n.es("Choose today or a future date.") : "Vali tänane või tulevane kuupäev." );
			date = parsed;
		}
		else if ( step == 1 )
		{
			String normalized = english
				? ( I18n.spanish ? SpanishCommands.time( text ) : EnglishCommands.time( text.replaceFirst( "(?i)^at\\s+", "" ) ) )
				: text.replaceAll( "[.!?]+$", "" );
			// The time is wrapped in the command phrase Commands.deleteTime expects, which reuses
			// its time parsing.
			time = Commands.deleteTime( "kustuta " + normalized + " kohtumine" );
		}
		else
		{
			if ( text.length() > 300 ) throw new IllegalArgumentException( english ? I18n.es("Please use a shorter title.") : "Palun kasuta lühemat pealkirja." );
			title = text;
		}
		step++;
	}

	EventCommand result()
	{
		// Valid only after all three answers, when step is 3.
		if ( step != 3 ) throw new IllegalStateException();
		return new EventCommand( date, time, title );
	}
}
