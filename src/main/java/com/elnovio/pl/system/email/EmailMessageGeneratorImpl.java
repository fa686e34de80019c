package com.elnovio.pl.system.email;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.email.config.Document;
import com.elnovio.pl.system.email.config.Emailmessage;
import com.elnovio.pl.system.email.config.Header;
import com.elnovio.pl.system.email.config.Recipient;
import com.elnovio.pl.system.email.config.Recipienttype;
import com.elnovio.pl.system.email.config.Replyto;
import com.elnovio.pl.system.email.config.Sender;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.velocity.TemplateEngine;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Contact;
import entity.KeyableBean;
import entity.Message;
import entity.User;

import gw.api.email.EmailContact;
import gw.api.email.EmailUtil;
import gw.pl.persistence.core.Bundle;
import gw.util.Pair;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;

public class EmailMessageGeneratorImpl implements EmailMessageGenerator {

  /**
   * Registers a new instance with PLDependencies, and later lookups through PLDependencies get
   * this instance.
   */
  public static void init() {
    PLDependencies.setEmailMessageGenerator( new EmailMessageGeneratorImpl() );
  }

  private static final String EMAIL_EVENT_NAME = "Outbound E-mail";

  /**
    * Generate the XML payload for the given email without sending it on a messaging plugin.
    *
    * @param ownerEntity  The entity that will be associated with the generated e-mail
    * @param email  The email object to convert into an XML payload
    * @return An XML payload in the emailmessage format, or an empty string if the email is invalid
    */
  @Override
  public String getXMLPayload(KeyableBean ownerEntity, gw.api.email.Email email) {
    // This never throws on invalid content; the empty string is the only failure signal, and the
    // reasons are only in the log.
    if (emailContentsValid(email, false)) {
      return buildXMLRepresentation(email);
    } else {
      return "";
    }
  }

  /**
    * Load the email object from an emailmessage XML configuration node.
    *
    * @param xmlNode The XML email object
    * @return The email built from the node
    */
  @Override
  public gw.api.email.Email loadEmail(Emailmessage xmlNode) {
    Sender senderField = xmlNode.getSender();
    EmailContact sender = null;
    if (senderField != null) {
      sender = new EmailContact(senderField.getEmailaddress(), senderField.getName());
    }

    Replyto replytoField = xmlNode.getReplyto();
    EmailContact replyTo = null;
    if (replytoField != null) {
      replyTo = new EmailContact(replytoField.getEmailaddress(), replytoField.getName());
    }

    gw.api.email.Email email = new gw.api.email.Email(sender, replyTo);
    email.setSubject(xmlNode.getSubject());
    email.setBody(xmlNode.getBody());

    for(Recipient recipient : xmlNode.getRecipient()) {
      EmailContact contact = new EmailContact(recipient.getEmailaddress(), recipient.getName());
      // A missing type compares unequal to all three and so falls through to To, like an unknown
      // one.
      if (Recipienttype.TO.equals(recipient.getType())) {
        email.addToRecipient(contact);
      } else if (Recipienttype.CC.equals(recipient.getType())) {
        email.addCcRecipient(contact);
      } else if (Recipienttype.BCC.equals(recipient.getType())) {
        email.addBccRecipient(contact);
      } else {
        email.addToRecipient(contact);   // Default is To
      }
    }

    for(Document document : xmlNode.getDocument()) {
      // The XML carries only the link ID; the document entity is looked up through the document
      // finder.
      entity.Document docBase = PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(document.getDocLinkID());
      email.addDocument(docBase);
    }

    for(Header header : xmlNode.getHeaders()) {
      email.addHeader(header.getName(), header.getValue());
    }

    return email;
  }

  /**
    * Queue the email as an outbound message for the configured messaging plugin. If no owner
    * entity is given and no session is open, a new bundle is created and committed.
    *
    * @param ownerEntity The entity that will be associated with the generated e-mail
    * @param email The email object to send
    * @param throwExceptionOnFailure Whether an invalid email throws a UserDisplayableException
    *     instead of being skipped.
    */
  @Override
  public void sendEmail(KeyableBean ownerEntity, gw.api.email.Email email,
      boolean throwExceptionOnFailure) {
    if (emailContentsValid(email, throwExceptionOnFailure)) {
      String payload = buildXMLRepresentation(email);
      // Bundle preference is the owner entity's bundle, then the open session's bundle, else a new
      // one.
      Bundle b = ownerEntity != null
          ? ownerEntity.getBundle()
          : (ServerDependencies.getTransactionManager().isSessionOpen()
          ? ServerDependencies.getTransactionManager().getSession().getBundle()
          : new EntityBundleImpl());
      // Only a bundle created here is committed. An owner's bundle or the open session's bundle is
      // left to whoever holds it, so the message goes out with that bundle's commit.
      boolean commitNeeded = ownerEntity == null && !ServerDependencies.getTransactionManager().isSessionOpen();
      EventDescriptor event = new EventDescriptor(EMAIL_EVENT_NAME, ownerEntity);
      Message msg = PLDependencies.getMessageGenerator().createMessage(65, event, b);
      msg.setPayload( payload );
      // Record the current user on the message.
      msg.setUser(User.util.getCurrentUser());
      if ( commitNeeded ) {
        b.commit();
      }
    }
  }

  public String sendEmailVelocity(KeyableBean bean, Contact recipient, Contact sender, String subject, String template) {
    TemplateEngine engine = getTemplateEngine();
    VelocityContext context = engine.newStandardBeanContextInstance(bean);
    String result = engine.merge(template, context);
    // Validation failures are skipped, not thrown, so the merged text is returned even when
    // nothing was queued.
    sendEmail(bean, new gw.api.email.Email(recipient, sender, subject, result), false);
    return result;
  }

  public String sendEmailVelocity(KeyableBean bean, String recipientEmailAddress, String recipientName, String sender, String senderName, String subject, String template) {
    TemplateEngine engine = getTemplateEngine();
    VelocityContext context = engine.newStandardBeanContextInstance(bean);
    String result = engine.merge(template, context);
    sendEmail(bean, new gw.api.email.Email(new EmailContact(recipientEmailAddress, recipientName), new EmailContact(sender, senderName), subject, result), false);
    return result;
  }

  private TemplateEngine getTemplateEngine() {
    return PLDependencies.getVelocitySupport().getNotificationTemplateEngine();
  }


  /** Internal implementation details **/

  String buildXMLRepresentation(gw.api.email.Email email) {
    Emailmessage emailMsg = new Emailmessage();
    Sender sender = new Sender();
    // Both start as empty nodes and are replaced with null when there is no address to put in
    // them.
    Replyto replyto = new Replyto();

    // Set the sender or leave it null if the entire sending address is blank.
    EmailContact senderContact = email.getSender();
    // A sender whose address is blank is dropped entirely, even if it has a name. That null also
    // controls the reply-to default below.
    if (senderContact != null
        && ! StringUtils.isBlank(senderContact.getEmailAddress())) {
      sender.setName(senderContact.getName());
      sender.setEmailaddress(senderContact.getEmailAddress());
    } else {
      sender = null;
    }

    // Set the replyto or leave it null if the entire replyto address is blank.
    EmailContact replyToContact = email.getReplyTo();
    // An explicit reply-to with a non-blank address wins; otherwise the sender's name and address
    // are copied.
    if (replyToContact != null
        && ! StringUtils.isBlank(replyToContact.getEmailAddress())) {
      replyto.setName(replyToContact.getName());
      replyto.setEmailaddress(replyToContact.getEmailAddress());
    } else if (sender != null) {
      // Default reply-to to the same as sender.
      replyto.setName(sender.getName());
      replyto.setEmailaddress(sender.getEmailaddress());
    } else {
      // Neither reply-to nor sender is set, so leave replyto null
      replyto = null;
    }

    // Set subject, sender, replyto, and body.
    emailMsg.setSubject( email.getSubject() );
    emailMsg.setSender(sender);
    emailMsg.setReplyto(replyto);
    emailMsg.setBody( email.getBody() );

    // Recipients are written To, then CC, then BCC, each list kept in its own order.
    addRecipients(email.getToRecipients(), Recipienttype.TO, emailMsg);
    addRecipients(email.getCcRecipients(), Recipienttype.CC, emailMsg);
    addRecipients(email.getBccRecipients(), Recipienttype.BCC, emailMsg);

    List<entity.Document> documents = email.getDocuments();
    for (entity.Document docEntity : documents) {
      Document docEmail = new Document();
      docEmail.setDocLinkID(docEntity.getDocLinkID());
      emailMsg.addDocument(docEmail);
    }

    for(Pair<String,String> header : email.getHeaders()) {
      Header emailHeader = new Header();
      emailHeader.setName(header.getFirst());
      emailHeader.setValue(header.getSecond());
      emailMsg.addHeader(emailHeader);
    }

    return  emailMsg.asUTFString();
  }

  /**
   * Adds one Recipient element per contact, tagged with recipientType; an empty list adds nothing.
   */
  private void addRecipients(List<EmailContact> toList, Recipienttype recipientType, Emailmessage emailMsg) {
    for (EmailContact contact : toList) {
      Recipient ccRecip = new Recipient();
      ccRecip.setName(contact.getName());
      ccRecip.setEmailaddress(contact.getEmailAddress());
      ccRecip.setType(recipientType);
      emailMsg.addRecipient(ccRecip);
    }
  }


  /**
   * Valid only when EmailUtil returns an empty warning string. Warnings are logged before throwing
   * or returning false, so a skipped email still leaves a log entry.
   */
  boolean emailContentsValid(gw.api.email.Email email, boolean throwException) {
    String warnings = EmailUtil.emailContentsValid(email);
    if (warnings.length() != 0) {
      PLLoggerCategory.MESSAGING_EMAIL.warn(warnings);
      if (throwException) {
        throw new UserDisplayableException(warnings);
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

}
