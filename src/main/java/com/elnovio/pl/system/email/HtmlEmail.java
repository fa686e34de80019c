package com.elnovio.pl.system.email;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * An email whose body is HTML, sent through the given SMTP server. The usual MimeMessage setters
 * (setFrom, addRecipient, setSubject, ...) fill in the rest; send() hands it to the server.
 */
public class HtmlEmail extends MimeMessage
{
  public static final String HTML_CONTENT_TYPE = "text/html; charset=UTF-8";

  public HtmlEmail(String smtpHost, String smtpPort, String htmlBody) throws MessagingException
  {
    super(createSession(smtpHost, smtpPort));
    setHtmlBody(htmlBody);
  }

  public void setHtmlBody(String htmlBody) throws MessagingException
  {
    setContent(htmlBody, HTML_CONTENT_TYPE);
  }

  public void send() throws MessagingException
  {
    // Header fields such as Date and Message-ID are filled in by Transport.send.
    Transport.send(this);
  }

  private static Session createSession(String smtpHost, String smtpPort)
  {
    Properties props = new Properties();
    props.put("mail.transport.protocol", "smtp");
    props.put("mail.smtp.host", smtpHost);
    // A blank port leaves the SMTP default (25).
    if (smtpPort != null && smtpPort.trim().length() > 0)
    {
      props.put("mail.smtp.port", smtpPort.trim());
    }
    return Session.getInstance(props);
  }
}
