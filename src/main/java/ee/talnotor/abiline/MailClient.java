/*
 * Talks to one account's IMAP and SMTP servers: it counts unread inbox mail, lists the inbox
 * newest first in pages of PAGE_SIZE, opens one letter as plain text with an optional reply
 * target, and sends that reply. Each call that takes an Account builds a fresh Session and its own
 * store or transport, and closes it before returning, so calls share no connection. Letters and
 * pages carry the inbox's UIDVALIDITY, and later calls compare it with the server's to detect a
 * changed mailbox. unread, listPage and open hand Operation a callback that closes their store,
 * and they call Operation.check between network steps.
 */
package ee.talnotor.abiline;

import android.text.Html;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.smtp.SMTPTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.HeaderTerm;

final class MailClient
{
	/**
	 * Letters per page; listPage also uses it to clamp offsets to a page boundary.
	 */
	static final int PAGE_SIZE = 10;

	/**
	 * Both protocols use implicit TLS with host-name checking; timeouts are in milliseconds, 15 s
	 * to connect and 20 s for reads and writes.
	 */
	private static Session session( Account account )
	{
		Properties properties = new Properties();
		for( String protocol : new String[] { "imap", "smtp" } )
		{
			properties.setProperty( "mail." + protocol + ".ssl.enable", "true" );
			properties.setProperty( "mail." + protocol + ".ssl.checkserveridentity", "true" );
			properties.setProperty( "mail." + protocol + ".connectiontimeout", "15000" );
			properties.setProperty( "mail." + protocol + ".timeout", "20000" );
			properties.setProperty( "mail." + protocol + ".writetimeout", "20000" );
		}

		// For STARTTLS accounts only SMTP switches from implicit TLS to a required STARTTLS
		// upgrade; IMAP keeps implicit TLS.
		if ( account.startTls )
		{
			properties.setProperty( "mail.smtp.ssl.enable", "false" );
			properties.setProperty( "mail.smtp.starttls.enable", "true" );
			properties.setProperty( "mail.smtp.starttls.required", "true" );
		}

		properties.setProperty( "mail.smtp.auth", "true" );
		// Peek fetches leave the \Seen flag untouched, so reading a body does not mark it read;
		// open sets the flag itself when the account asks for it.
		properties.setProperty( "mail.imap.peek", "true" );
		return Session.getInstance( properties );
	}

	static int unread( Account account ) throws Exception
	{
		try ( IMAPStore store = new IMAPStore( session( account ), null ) )
		{
			// The store is closed by try-with-resources on every exit; this callback gives
			// Operation its own way to close it.
			Operation.register(() -> {
				try {
					store.close();
				} catch (Exception ignored) {}
			});
			Operation.check();
			store.connect( account.imap, account.imapPort, account.email, account.password );
			Folder folder = store.getFolder( "INBOX" );
			folder.open( Folder.READ_ONLY );
			try
			{
				int count = folder.getUnreadMessageCount();
				// JavaMail reports -1 when the count cannot be obtained, and that is turned into
				// an error instead of being shown.
				if ( count < 0 ) throw new Exception( I18n.t("Lugemata kirjade arv pole saadaval.") );
				return count;
			}
			finally
			{
				folder.close( false );
			}
		}
	}

	static List<Letter> list( Account account ) throws Exception
	{
		return list( account, 0 );
	}

	/**
	 * Drops the paging metadata; with no anchor the page is counted from the current newest
	 * message.
	 */
	static List<Letter> list( Account account, int offset ) throws Exception
	{
		return listPage( account, offset, null ).letters;
	}

	static Page listPage( Account account, int offset, Page anchor ) throws Exception
	{
		try ( IMAPStore store = new IMAPStore( session( account ), null ) )
		{
			Operation.register(() -> {
				try {
					store.close();
				} catch (Exception ignored) {}
			});
			Operation.check();
			store.connect( account.imap, account.imapPort, account.email, account.password );
			Folder folder = store.getFolder( "INBOX" );
			folder.open( Folder.READ_ONLY );
			try { return listPage( folder, offset, anchor ); } finally { folder.close( false ); }
		}
	}

	/**
	 * Offset counts back from the newest message, so offset 0 is the latest PAGE_SIZE letters.
	 */
	static Page listPage( Folder folder, int requestedOffset, Page anchor ) throws Exception
	{
		Operation.check();
		UIDFolder uidFolder = (UIDFolder) folder;
		long validity = uidFolder.getUIDValidity();
		int total = folder.getMessageCount();
		if ( total < 0 ) throw new MessagingException( I18n.t("Kirjade loend pole praegu saadaval.") );
		long anchorUid = 0L;
		// With an anchor from an earlier page, total is pinned to the message number of that
		// page's newest letter, so new arrivals do not shift later pages; a changed UIDVALIDITY or
		// a vanished anchor aborts with PageChanged.
		if ( anchor != null && anchor.anchorUid > 0L )
		{
			if ( validity != anchor.validity ) throw changed();
			Message current = uidFolder.getMessageByUID( anchor.anchorUid );
			if ( current == null || current.isExpunged() ) throw changed();
			total = current.getMessageNumber();
			anchorUid = anchor.anchorUid;
		}
		// Clamps the offset to the range from 0 to the start of the last page; for example, total
		// 25 gives a maximum of 20, so a requested 30 becomes 20.
		int offset = total == 0 ? 0 : Math.min( Math.max( 0, requestedOffset ), ( ( total - 1 ) / PAGE_SIZE ) * PAGE_SIZE );
		List<Letter> letters = new ArrayList<>();
		if ( total == 0 ) return new Page( letters, 0, 0, 0L, validity );
		// Without an anchor, the newest message's UID becomes the anchor that later pages pass
		// back.
		if ( anchorUid == 0L ) anchorUid = uidFolder.getUID( folder.getMessage( total ) );
		// Continuing with total 25 and offset 20, end is 5 and messages 1..5 are fetched; Math.max
		// keeps the start at 1 when fewer than PAGE_SIZE remain.
		int end = total - offset;
		Message[] messages = folder.getMessages( Math.max( 1, end - PAGE_SIZE + 1 ), end );
		// Fetches envelopes and UIDs for the whole range in one request instead of one per
		// message.
		FetchProfile profile = new FetchProfile();
		profile.add( FetchProfile.Item.ENVELOPE );
		profile.add( UIDFolder.FetchProfileItem.UID );
		folder.fetch( messages, profile );
		// Walks backwards so the list is newest first; an expunged message means the numbering
		// moved, so the page is abandoned.
		for ( int i = messages.length - 1; i >= 0; i-- )
		{
			Operation.check();
			Message message = messages[i];
			if ( message.isExpunged() ) throw changed();
			letters.add( new Letter( uidFolder.getUID( message ), validity,
				message.getSubject() == null ? I18n.t("(Teemata kiri)") : message.getSubject(),
				message.getFrom() == null ? I18n.t("Tundmatu saatja") : InternetAddress.toUnicodeString( message.getFrom() ) ) );
		}
		return new Page( letters, offset, total, anchorUid, validity );
	}
	private static PageChanged changed() { return new PageChanged(); }

	/**
	 * Fetches one letter by UID and renders its body as text, building a Reply when Reply-To is
	 * usable; failures to mark the letter read become a warning, not an error.
	 */
	static Opened open( Account account, Letter letter ) throws Exception
	{
		try ( IMAPStore store = new IMAPStore( session( account ), null ) )
		{
			String warning = "";
			Operation.register(() -> {
				try {
					store.close();
				} catch (Exception ignored) {}
			});
			Operation.check();
			store.connect( account.imap, account.imapPort, account.email, account.password );
			Folder folder = store.getFolder( "INBOX" );
			try
			{
				folder.open( account.markRead ? Folder.READ_WRITE : Folder.READ_ONLY );
			}
			catch ( MessagingException first )
			{
				// Fall back to read-only access when the inbox cannot be opened for writing
				if ( !account.markRead ) throw first;
				folder = store.getFolder( "INBOX" );
				folder.open( Folder.READ_ONLY );
				warning = PrivacyText.pick("Kirja ei saanud loetuks märkida.", "Could not mark this message as read.", "No se pudo marcar el mensaje como leído.");
			}
			try
			{
				UIDFolder uidFolder = (UIDFolder) folder;
				// UIDs only identify messages under the UIDVALIDITY they were listed with, so a
				// mismatch rejects the request.
				if ( uidFolder.getUIDValidity() != letter.validity )
					throw new Exception( I18n.t("Postkast muutus. Värskenda kirjade loendit.") );
				Message original = uidFolder.getMessageByUID( letter.uid );
				if ( original == null ) throw new Exception( I18n.t("Kirja ei leitud. Värskenda loendit.") );
				// The server-reported size is in bytes; anything over 2,000,000 is refused before
				// the body is downloaded.
				if ( original.getSize() > 2_000_000 )
					throw new Exception( I18n.t("See kiri on prooviversiooni jaoks liiga suur (üle 2 MB). Ava see Outlookis.") );
				Reply reply = null;
				// Any failure here, such as an address that fails validation, leaves reply null,
				// so the letter still opens without a reply option.
				try
				{
					Address[] addresses = original.getReplyTo();
					if ( addresses != null && addresses.length > 0 )
					{
						String[] recipients = new String[addresses.length];
						for ( int i = 0; i < addresses.length; i++ )
						{
							InternetAddress address = (InternetAddress) addresses[i];
							address.validate();
							recipients[i] = address.getAddress();
						}
						String[] messageId = original.getHeader( "Message-ID" );
						String[] references = original.getHeader( "References" );
						// Adds "Re: " unless the subject already starts with re: in any case, so
						// "RE: Hi" is kept; only the first Message-ID and References values are
						// used.
						reply = new Reply( account, recipients,
							letter.subject.toLowerCase( Locale.ROOT ).startsWith( "re:" ) ? letter.subject : "Re: " + letter.subject,
							messageId == null ? "" : messageId[0], references == null ? "" : references[0] );
					}
				}
				catch ( Exception ignored )
				{
				}
				String body = text( original, 0 );
				Operation.check();
				// The mode is checked because the fallback above may have opened the folder
				// read-only.
				if ( account.markRead && folder.getMode() == Folder.READ_WRITE )
					try { original.setFlag( Flags.Flag.SEEN, true ); }
					catch ( MessagingException e ) { warning = PrivacyText.pick("Kirja ei saanud loetuks märkida.", "Could not mark this message as read.", "No se pudo marcar el mensaje como leído."); }
				Opened opened = new Opened( body, reply );
				opened.warning = warning;
				return opened;
			}
			finally
			{
				folder.close( false );
			}
		}
	}

	/**
	 * Recursively extracts readable text, capped at 12000 characters; parts nested deeper than 8
	 * levels and parts marked as attachments yield an empty string.
	 */
	private static String text( Part part, int depth ) throws Exception
	{
		if ( depth > 8 || "attachment".equalsIgnoreCase( part.getDisposition() ) ) return "";
		if ( part.isMimeType( "text/plain" ) ) return cap( String.valueOf( part.getContent() ) );
		// Android's Html parser turns HTML into styled text, and toString keeps only its
		// characters.
		if ( part.isMimeType( "text/html" ) ) return cap( Html.fromHtml( String.valueOf( part.getContent() ), Html.FROM_HTML_MODE_LEGACY ).toString() );
		if ( part.isMimeType( "multipart/*" ) )
		{
			Multipart multipart = (Multipart) part.getContent();
			// For alternatives a text/plain sibling is preferred; otherwise the first alternative
			// that yields non-empty text wins.
			if ( part.isMimeType( "multipart/alternative" ) )
			{
				for ( int i = 0; i < multipart.getCount(); i++ )
					if ( multipart.getBodyPart( i ).isMimeType( "text/plain" ) )
						return text( multipart.getBodyPart( i ), depth + 1 );
				for ( int i = 0; i < multipart.getCount(); i++ )
				{
					String text = text( multipart.getBodyPart( i ), depth + 1 );
					if ( !text.isEmpty() ) return text;
				}
				return "";
			}
			// Other multiparts are joined with one line break per part, reading at most 30 parts
			// and stopping once the text passes 12000 characters.
			StringBuilder text = new StringBuilder();
			for ( int i = 0; i < Math.min( multipart.getCount(), 30 ); i++ )
			{
				text.append( text( multipart.getBodyPart( i ), depth + 1 ) ).append( "\n" );
				if ( text.length() > 12000 ) break;
			}
			return cap( text.toString() );
		}
		return "";
	}

	private static String cap( String text )
	{
		// Shorter text is returned unchanged; longer text is cut to 12000 characters and a
		// localized marker is appended.
		return text.length() > 12000 ? text.substring( 0, 12000 ) + I18n.t("\n[Kirja lõpp on välja jäetud.]") : text;
	}

	/**
	 * Returns an empty string on full success, or a warning text when only the Sent copy failed.
	 */
	static String send( Reply reply, String message ) throws Exception
	{
		Session session = session( reply.account );
		MimeMessage mail = new MimeMessage( session );
		mail.setFrom( new InternetAddress( reply.account.email ) );
		for ( String recipient : reply.recipients )
			mail.addRecipient( Message.RecipientType.TO, new InternetAddress( recipient, true ) );
		mail.setSubject( reply.subject, "UTF-8" );
		mail.setText( message, "UTF-8" );
		mail.setSentDate( new Date() );
		// Threading headers are set only when the original had a Message-ID; References becomes
		// the old chain plus that ID, trimmed when the chain was empty.
		if ( !reply.messageId.isEmpty() )
		{
			mail.setHeader( "In-Reply-To", reply.messageId );
			mail.setHeader( "References", ( reply.references + " " + reply.messageId ).trim() );
		}
		// saveChanges assigns the Message-ID that saveSent later searches for.
		mail.saveChanges();
		Exception transportError = null;
		boolean transportSucceeded = false;
		// A failure while closing the transport after a successful send is ignored
		try ( SMTPTransport transport = new SMTPTransport( session, null ) )
		{
			transport.connect( reply.account.smtp, reply.account.smtpPort, reply.account.email, reply.account.password );
			transport.sendMessage( mail, mail.getAllRecipients() );
			transportSucceeded = true;
		}
		catch ( Exception failed ) { transportError = failed; }
		// A send failure is rethrown; after a successful send, a failed Sent copy is returned as a
		// warning rather than thrown, so the caller does not resend.
		if ( !transportSucceeded ) throw transportError;
		if ( reply.account.saveSent ) try { saveSent( reply.account, mail ); }
			catch ( Exception failed ) { return PrivacyText.pick("Kiri saadetud, kuid koopiat ei saanud kausta Saadetud salvestada. Ära saada kirja uuesti.", "Message sent, but the Sent copy could not be saved. Do not send again.", "Mensaje enviado, pero no se pudo guardar la copia en Enviados. No lo envíes de nuevo."); }
		return "";
	}

	private static void saveSent( Account account, MimeMessage mail ) throws Exception
	{
		try ( IMAPStore store = new IMAPStore( session( account ), null ) )
		{
			store.connect( account.imap, account.imapPort, account.email, account.password );
			Folder sent = null;
			// Prefers a folder carrying the \Sent special-use attribute, stopping at the first one
			// found.
			for ( Folder folder : store.getDefaultFolder().list( "*" ) )
			{
				if ( folder instanceof IMAPFolder )
					for ( String attribute : ((IMAPFolder) folder).getAttributes() )
						if ( attribute.equalsIgnoreCase( "\\Sent" ) ) sent = folder;
				if ( sent != null ) break;
			}
			if ( sent == null )
			{
				// Falls back to common Sent folder names, accepting only one that exists and can
				// hold messages.
				for ( String name : new String[] { "Sent", "Sent Items", "Sent Messages", "INBOX.Sent", "Saadetud", "Enviados" } )
				{
					Folder folder = store.getFolder( name );
					if ( folder.exists() && ( folder.getType() & Folder.HOLDS_MESSAGES ) != 0 ) { sent = folder; break; }
				}
			}
			if ( sent == null ) throw new MessagingException( "No Sent folder" );
			sent.open( Folder.READ_WRITE );
			try
			{
				// The Message-ID search avoids a duplicate when the server has already filed the
				// sent mail.
				if ( sent.search( new HeaderTerm( "Message-ID", mail.getMessageID() ) ).length == 0 )
				{
					mail.setFlag( Flags.Flag.SEEN, true );
					sent.appendMessages( new Message[] { mail } );
				}
			}
			finally { sent.close( false ); }
		}
	}

	/**
	 * Immutable copy of one account's settings taken from a MailAccounts.Entry.
	 */
	static final class Account
	{
		final String email;
		final String password;
		final String imap;
		final String smtp;
		final int imapPort;
		final int smtpPort;
		final boolean startTls;
		final boolean markRead;
		final boolean saveSent;

		Account( MailAccounts.Entry entry )
		{
			email = entry.email; password = entry.password; imap = entry.imap; smtp = entry.smtp;
			imapPort = entry.imapPort; smtpPort = entry.smtpPort; startTls = entry.startTls; markRead = entry.markRead; saveSent = entry.saveSent;
		}
	}

	/**
	 * uid and validity together identify the message for open.
	 */
	static final class Letter
	{
		final long uid; final long validity; final String subject; final String from;
		Letter( long uid, long validity, String subject, String from )
		{ this.uid = uid; this.validity = validity; this.subject = subject; this.from = from; }
	}

	static final class PageChanged extends Exception
	{
		PageChanged() { super(PrivacyText.pick("Postkast muutus. Vajuta „Värskenda kirju” ja proovi uuesti.", "The mailbox changed. Tap Refresh messages and try again.", "El buzón ha cambiado. Pulsa Actualizar mensajes e inténtalo de nuevo.")); }
	}

	/**
	 * offset and total use the anchored numbering; anchorUid and validity are passed back as the
	 * anchor for neighbouring pages.
	 */
	static final class Page
	{
		final List<Letter> letters; final int offset; final int total; final long anchorUid; final long validity;
		Page( List<Letter> letters, int offset, int total, long anchorUid, long validity )
		{ this.letters = Collections.unmodifiableList( new ArrayList<>( letters ) ); this.offset = offset; this.total = total; this.anchorUid = anchorUid; this.validity = validity; }

		/**
		 * For example, offset 10 with 10 letters and total 25 still has older letters, but offset
		 * 20 with 5 does not.
		 */
		boolean hasOlder() { return offset + letters.size() < total; }
		/**
		 * One-based display range, such as "1–10 / 25" for the first page of 25.
		 */
		String range() { return letters.isEmpty() ? "0 / 0" : offset + 1 + "–" + ( offset + letters.size() ) + " / " + total; }
	}

	static final class Reply
	{
		final Account account; final String[] recipients; final String subject; final String messageId; final String references;
		Reply( Account account, String[] recipients, String subject, String messageId, String references )
		{ this.account = account; this.recipients = recipients; this.subject = subject; this.messageId = messageId; this.references = references; }
	}

	/**
	 * warning stays empty unless marking the letter as read failed.
	 */
	static final class Opened
	{
		final String body; final Reply reply; String warning = "";
		Opened( String body, Reply reply ) { this.body = body; this.reply = reply; }
	}
}
