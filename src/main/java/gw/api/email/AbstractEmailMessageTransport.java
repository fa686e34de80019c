/*
 * Sends each message payload as an email: send parses the XML payload into an Email through the
 * email message generator, builds an HtmlEmail from it, sends it and reports an ack on success.
 * The host, port and default sender set by setParameters are held in fields that createHtmlEmail
 * reads on each send; without them the defaults localhost and 25 apply and no default sender
 * exists. A MessagingException goes to handleMessageException, which may edit the email and ask
 * for another attempt; any other exception goes to handleGeneralException and ends the send.
 */
package gw.api.email;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.email.HtmlEmail;
import com.elnovio.pl.system.email.config.Body;
import com.elnovio.pl.system.email.config.Document;
import com.elnovio.pl.system.email.config.Emailmessage;
import com.elnovio.pl.system.email.config.Header;
import com.elnovio.pl.system.email.config.Recipient;
import com.elnovio.pl.system.email.config.Replyto;
import com.elnovio.pl.system.email.config.Sender;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Message;

import gw.document.DocumentContentsInfo;
import gw.plugin.InitializablePlugin;
import gw.plugin.Plugins;
import gw.plugin.document.IDocumentContentSourceBase;
import gw.plugin.messaging.MessageTransport;
import gw.util.Pair;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Message transport that sends an email message (the emailmessage XML payload written by the
 * EmailMessageGenerator) through an SMTP server. Subclasses decide how a failed send is reported
 * on the message; a send is tried again as long as handleMessageException returns true.
 *
 * Plugin parameters: smtpHost, smtpPort, defaultSenderName, defaultSenderAddress.
 */
public abstract class AbstractEmailMessageTransport implements MessageTransport, InitializablePlugin {
  public static final String SMTP_HOST = "smtpHost";
  public static final String SMTP_PORT = "smtpPort";
  public static final String DEFAULT_SENDER_NAME = "defaultSenderName";
  public static final String DEFAULT_SENDER_ADDRESS = "defaultSenderAddress";

  /**
   * Defaults used when setParameters gives no host or port; the port is kept as the string the
   * parameters supply.
   */
  private String _smtpHost = "localhost";
  private String _smtpPort = "25";
  /**
   * Null until a defaultSenderAddress parameter is given; then used as From for any email without
   * its own sender.
   */
  private EmailContact _defaultSender;
  private int _destinationID;

  @Override
  public void setParameters(Map parameters) {
    // Each value replaces the default only when present, so a missing parameter keeps localhost or
    // 25 rather than becoming null.
    if (parameters.get(SMTP_HOST) != null) {
      _smtpHost = (String) parameters.get(SMTP_HOST);
    }
    if (parameters.get(SMTP_PORT) != null) {
      _smtpPort = (String) parameters.get(SMTP_PORT);
    }
    if (parameters.get(DEFAULT_SENDER_ADDRESS) != null) {
      // A missing defaultSenderName gives a contact with a null name; a name without an address is
      // ignored.
      _defaultSender = new EmailContact((String) parameters.get(DEFAULT_SENDER_ADDRESS), (String) parameters.get(DEFAULT_SENDER_NAME));
    }
  }

  @Override
  public void send(Message message, String payloadToSend) {
    Email email;
    try {
      // Parsing and loading have their own try, so a bad payload is reported once, with a null
      // email, and never reaches the send loop.
      email = PLDependencies.getEmailMessageGenerator().loadEmail(parseEmailMessage(payloadToSend));
    } catch (RuntimeException e) {
      handleGeneralException(message, null, e);
      return;
    }

    // tryAgain starts true to enter the loop and is cleared at the top of each pass, so only a
    // true result from handleMessageException repeats the send, using the same Email object that
    // handler may have edited.
    boolean tryAgain = true;
    while (tryAgain) {
      tryAgain = false;
      try {
        createHtmlEmail(email).send();
        message.reportAck();
      } catch (MessagingException e) {
        PLLoggerCategory.MESSAGING_EMAIL.warn("Sending email for message " + message + " failed: " + e.getMessage());
        // Example: the server refuses one To address and the subclass returns
        // handleInvalidAddresses' result; the address is removed and the next pass builds a new
        // HtmlEmail without it.
        tryAgain = handleMessageException(message, email, e);
      } catch (Exception e) {
        // Any other exception, including one thrown by reportAck after a successful send, ends the
        // loop because tryAgain stays false.
        PLLoggerCategory.MESSAGING_EMAIL.error("Sending email for message " + message + " failed", e);
        handleGeneralException(message, email, e);
      }
    }
  }

  /**
   * These lifecycle calls need no work, since no connection is kept between sends; each send
   * builds its own HtmlEmail.
   */
  @Override
  public void shutdown() {
  }

  @Override
  public void suspend() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void setDestinationID(int destinationID) {
    _destinationID = destinationID;
  }

  public int getDestinationID() {
    return _destinationID;
  }

  /**
   * Reports a failure other than a MessagingException (bad payload, missing document, ...). email
   * is null if the payload could not be read.
   */
  protected abstract void handleGeneralException(Message message, Email email, Throwable generalException);

  /**
   * Reports a MessagingException from the SMTP server.
   *
   * @return true if the email was changed so that sending it again can succeed
   */
  protected abstract boolean handleMessageException(Message message, Email email, MessagingException messageException);

  /**
   * Removes the addresses the server refused from the email's To, CC and BCC lists.
   *
   * @return true if an address was removed and the email still has a To recipient, so sending
   * it again can succeed
   */
  protected boolean handleInvalidAddresses(Email email, Address[] invalidAddresses) {
    // Example: To holds a@x and b@x, CC holds c@x, and the server refuses B@X; the
    // case-insensitive match drops b@x from To, removed is true and a@x remains, so the result is
    // true. A refused address found in no list gives false, which lets the send loop stop instead
    // of repeating the same failure.
    boolean removed = false;
    for (Address invalid : invalidAddresses) {
      String invalidAddress = invalid instanceof InternetAddress ? ((InternetAddress) invalid).getAddress() : invalid.toString();
      PLLoggerCategory.MESSAGING_EMAIL.warn("Removing invalid email address " + invalidAddress);
      removed |= removeAddress(email.getToRecipients(), invalidAddress);
      removed |= removeAddress(email.getCcRecipients(), invalidAddress);
      removed |= removeAddress(email.getBccRecipients(), invalidAddress);
    }
    return removed && !email.getToRecipients().isEmpty();
  }

  protected HtmlEmail createHtmlEmail(Email email) throws MessagingException, UnsupportedEncodingException {
    // A null body becomes an empty string, here and in the multipart body part below.
    HtmlEmail htmlEmail = new HtmlEmail(_smtpHost, _smtpPort, email.getBody() == null ? "" : email.getBody());
    // The email's own sender wins over the default; with neither, no From is set.
    EmailContact sender = email.getSender() != null ? email.getSender() : _defaultSender;
    if (sender != null) {
      htmlEmail.setFrom(toAddress(sender));
    }
    if (email.getReplyTo() != null) {
      htmlEmail.setReplyTo(new Address[]{toAddress(email.getReplyTo())});
    }
    for (EmailContact contact : email.getToRecipients()) {
      htmlEmail.addRecipient(MimeMessage.RecipientType.TO, toAddress(contact));
    }
    for (EmailContact contact : email.getCcRecipients()) {
      htmlEmail.addRecipient(MimeMessage.RecipientType.CC, toAddress(contact));
    }
    for (EmailContact contact : email.getBccRecipients()) {
      htmlEmail.addRecipient(MimeMessage.RecipientType.BCC, toAddress(contact));
    }
    htmlEmail.setSubject(email.getSubject(), "UTF-8");
    for (Pair<String, String> header : email.getHeaders()) {
      htmlEmail.addHeader(header.getFirst(), header.getSecond());
    }
    if (!email.getDocuments().isEmpty()) {
      // With documents the HTML body becomes the first part of a multipart message.
      MimeMultipart multipart = new MimeMultipart();
      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setContent(email.getBody() == null ? "" : email.getBody(), HtmlEmail.HTML_CONTENT_TYPE);
      multipart.addBodyPart(bodyPart);
      // The content source plugin is looked up only when the email has documents, once per email.
      IDocumentContentSourceBase contentSource = (IDocumentContentSourceBase) Plugins.get("IDocumentContentSource");
      for (entity.Document document : email.getDocuments()) {
        DocumentContentsInfo contents = contentSource.getDocumentContentsInfo(document, true);
        MimeBodyPart attachment = new MimeBodyPart();
        try {
          // ByteArrayDataSource reads the whole stream into memory; an IOException becomes a
          // MessagingException, which send passes to handleMessageException rather than
          // handleGeneralException.
          attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(contents.getInputStream(), contents.getResponseMimeType())));
        } catch (java.io.IOException e) {
          throw new MessagingException("Could not read the contents of document " + document.getName(), e);
        }
        attachment.setFileName(document.getName());
        multipart.addBodyPart(attachment);
      }
      htmlEmail.setContent(multipart);
    }
    return htmlEmail;
  }

  /**
   * The display name is encoded as UTF-8 so non-ASCII names survive in the headers; this
   * constructor is why UnsupportedEncodingException is declared.
   */
  private static InternetAddress toAddress(EmailContact contact) throws UnsupportedEncodingException {
    return new InternetAddress(contact.getEmailAddress(), contact.getName(), "UTF-8");
  }

  private static boolean removeAddress(List<EmailContact> contacts, String address) {
    boolean removed = false;
    // Removal goes through the iterator to avoid ConcurrentModificationException, and every
    // matching entry is removed, not only the first.
    for (Iterator<EmailContact> it = contacts.iterator(); it.hasNext(); ) {
      if (address.equalsIgnoreCase(it.next().getEmailAddress())) {
        it.remove();
        removed = true;
      }
    }
    return removed;
  }

  private static Emailmessage parseEmailMessage(String payload) {
    // The list gives the parser the node classes for the elements of the emailmessage payload.
    List<Class<? extends PLXMLNode>> nodeClasses = Arrays.<Class<? extends PLXMLNode>>asList(
        Emailmessage.class, Sender.class, Replyto.class, Recipient.class, Body.class, Document.class, Header.class);
    try {
      return (Emailmessage) PLXMLParser.parseInputStream(new ByteArrayInputStream(payload.getBytes("UTF-8")), "emailmessage.xml", nodeClasses);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected; if it ran, send
      // would catch the RuntimeException and report it through handleGeneralException.
      throw new RuntimeException(e);
    }
  }
}
