/*
 * Holds one MIME message in a session built from host and port with SMTP login required;
 * setMessage and setRecipients fill it and sendEmail delivers it with a user and password, so both
 * setters belong before the send.
 */
package com.valnera.crash;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP with login.
 */
public class MailSender {
    private final MimeMessage mMessage;

    public MailSender(String host, String port) {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        // getInstance builds a new session from these properties rather than the shared default
        // one.
        mMessage = new MimeMessage(Session.getInstance(properties));
    }

    public void setMessage(String from, String subject, String body) throws MessagingException {
        mMessage.setFrom(new InternetAddress(from));
        // Subject and body are encoded as UTF-8 so non-ASCII text survives.
        mMessage.setSubject(subject, "UTF-8");
        mMessage.setText(body, "UTF-8");
    }

    public void setRecipients(String[] recipients) throws MessagingException {
        InternetAddress[] addresses = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addresses[i] = new InternetAddress(recipients[i]);
        }
        // Replaces any earlier To list; a malformed address throws before this line.
        mMessage.setRecipients(Message.RecipientType.TO, addresses);
    }

    /**
     * Blocks until the server has taken the mail.
     */
    public void sendEmail(String user, String password) throws MessagingException {
        Transport.send(mMessage, user, password);
    }
}
