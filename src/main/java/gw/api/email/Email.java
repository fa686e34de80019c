package gw.api.email;

import entity.Contact;
import entity.Document;

import gw.lang.PublishInGosu;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * An email message to send: sender, reply-to, the To, CC and BCC recipients, subject, body, the
 * attached documents and any extra headers. EmailUtil checks and sends it.
 */
@PublishInGosu
public class Email {

  private EmailContact _sender;
  private EmailContact _replyTo;
  private List<EmailContact> _toRecipients = new ArrayList<EmailContact>();
  private List<EmailContact> _ccRecipients = new ArrayList<EmailContact>();
  private List<EmailContact> _bccRecipients = new ArrayList<EmailContact>();
  private String _subject;
  private String _body;
  private List<Document> _documents = new ArrayList<Document>();
  private List<Pair<String, String>> _headers = new ArrayList<Pair<String, String>>();

  /**
   * An email with no recipients, subject or body yet. A null reply-to means replies go to the
   * sender.
   */
  public Email(EmailContact sender, EmailContact replyTo) {
    _sender = sender;
    _replyTo = replyTo;
  }

  /**
   * An email from one sender to one To recipient.
   */
  public Email(EmailContact to, EmailContact from, String subject, String body) {
    this(from, null);
    addToRecipient(to);
    _subject = subject;
    _body = body;
  }

  /**
   * An email from one contact to another, using each contact's primary email address.
   */
  public Email(Contact to, Contact from, String subject, String body) {
    this(new EmailContact(to), new EmailContact(from), subject, body);
  }

  public EmailContact getSender() {
    return _sender;
  }

  public void setSender(EmailContact sender) {
    _sender = sender;
  }

  public EmailContact getReplyTo() {
    return _replyTo;
  }

  public void setReplyTo(EmailContact replyTo) {
    _replyTo = replyTo;
  }

  public List<EmailContact> getToRecipients() {
    return _toRecipients;
  }

  public void addToRecipient(EmailContact recipient) {
    _toRecipients.add(recipient);
  }

  public List<EmailContact> getCcRecipients() {
    return _ccRecipients;
  }

  public void addCcRecipient(EmailContact recipient) {
    _ccRecipients.add(recipient);
  }

  public List<EmailContact> getBccRecipients() {
    return _bccRecipients;
  }

  public void addBccRecipient(EmailContact recipient) {
    _bccRecipients.add(recipient);
  }

  public String getSubject() {
    return _subject;
  }

  public void setSubject(String subject) {
    _subject = subject;
  }

  public String getBody() {
    return _body;
  }

  public void setBody(String body) {
    _body = body;
  }

  public List<Document> getDocuments() {
    return _documents;
  }

  public void addDocument(Document document) {
    _documents.add(document);
  }

  /**
   * The extra headers, as name and value, in the order they were added.
   */
  public List<Pair<String, String>> getHeaders() {
    return _headers;
  }

  public void addHeader(String name, String value) {
    _headers.add(new Pair<String, String>(name, value));
  }
}
