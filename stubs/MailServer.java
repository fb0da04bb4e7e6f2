// The mailbox the host and the tests give the app: GreenMail (served package) as IMAPS on port 3993
// and SMTPS on port 3465 of localhost, with one user, mari@localhost, password "parool". Its TLS
// certificate for localhost is stubs/localhost.p12, which stubs/truststore.p12 trusts.
package ee.talnotor.abiline;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class MailServer {
    public static final String USER = "mari@localhost", PASSWORD = "parool";
    public final GreenMail greenMail = new GreenMail(new ServerSetup[]{setup(3993, ServerSetup.PROTOCOL_IMAPS), setup(3465, ServerSetup.PROTOCOL_SMTPS)});
    private final GreenMailUser user;
    private final Set<Message> printed = new HashSet<>();

    private static ServerSetup setup(int port, String protocol) {
        ServerSetup setup = new ServerSetup(port, "localhost", protocol);
        setup.setServerStartupTimeout(30_000);
        return setup;
    }

    public MailServer() {
        greenMail.start();
        user = greenMail.setUser(USER, USER, PASSWORD);
    }

    /** A letter arrives in the mailbox. */
    public void deliver(String from, String subject, String body) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(from));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(USER));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setSentDate(new java.util.Date());
        message.saveChanges();
        user.deliver(message);
    }

    /** Messages the server received from the app for others since the last call, as TO | SUBJECT. */
    public List<String> sent() throws Exception {
        List<String> out = new ArrayList<>();
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (message.getFrom() == null || !USER.equals(((InternetAddress) message.getFrom()[0]).getAddress()) || !printed.add(message)) continue;
            out.add(InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)) + " | " + message.getSubject());
        }
        return out;
    }

    public void stop() { greenMail.stop(); }
}
