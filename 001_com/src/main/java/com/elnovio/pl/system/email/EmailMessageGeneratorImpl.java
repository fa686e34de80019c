/*
 * Turns e-mail configuration into working e-mail objects, and turns e-mail objects back into an
 * XML Emailmessage that is queued as an outbound message. loadEmail maps each config record onto
 * the Email API. buildXMLRepresentation does the reverse mapping. sendEmail first validates
 * through emailContentsValid, then serializes, picks an entity bundle and creates a message whose
 * payload is the XML. The sendEmailVelocity overloads render the body from a Velocity template
 * against the bean before handing the e-mail to sendEmail. init registers an instance with
 * PLDependencies, and callers reach it from there.
 */
package com.elnovio.pl.system.email;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.document.DocumentBase;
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
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.velocity.TemplateEngine;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.email.EmailContact;
import gw.api.email.EmailUtil;
import gw.util.Pair;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;

public class EmailMessageGeneratorImpl implements EmailMessageGenerator
{

  /**
   * Event name given to the EventDescriptor of every message queued by sendEmail.
   */
  private static final String EMAIL_EVENT_NAME = "Outbound E-mail";

  /**
   * Each call registers a new instance; there is no check for an existing one.
   */
  public static void init()
  {
    PLDependencies.setEmailMessageGenerator(new EmailMessageGeneratorImpl());
  }

  /**
   * Validation here never throws. An invalid e-mail logs its warnings and yields "" instead of
   * XML.
   */
  public String getXMLPayload(KeyableBean aBean, gw.api.email.Email email)
  {
    if(emailContentsValid(email, false)){
      return buildXMLRepresentation(email);
    } else {
      return "";
    }
  }

  /**
   * A missing sender or reply-to config leaves that contact null. Documents are resolved one by
   * one through the document finder, and headers are copied in config order.
   */
  public gw.api.email.Email loadEmail(Emailmessage emailFields)
  {
    Sender senderField = emailFields.getSender();
    EmailContact sender = null;
    if(senderField != null)
    {
      sender = new EmailContact(senderField.getEmailaddress(), senderField.getName());
    }

    Replyto replytoField = emailFields.getReplyto();
    EmailContact replyTo = null;
    if(replytoField != null)
    {
      replyTo = new EmailContact(replytoField.getEmailaddress(), replytoField.getName());
    }

    gw.api.email.Email email = new gw.api.email.Email(sender, replyTo);
    email.setSubject(emailFields.getSubject());
    email.setBody(emailFields.getBody());

    for(Recipient recipient : emailFields.getRecipient())
    {
      EmailContact contact = new EmailContact(recipient.getEmailaddress(), recipient.getName());
      // Calling equals on the constant means a recipient with a null type returns false in every
      // test and falls through to the TO branch.
      if(Recipienttype.TO.equals(recipient.getType()))
      {
        email.addToRecipient(contact);
      }
      else if(Recipienttype.CC.equals(recipient.getType()))
      {
        email.addCcRecipient(contact);
      }
      else if(Recipienttype.BCC.equals(recipient.getType()))
      {
        email.addBccRecipient(contact);
      }
      // Any other recipient type is sent as TO
      else
      {
        email.addToRecipient(contact);
      }
    }

    for(Document document : emailFields.getDocument())
    {
      // The link id is read in whatever form buildXMLRepresentation wrote it: a public ID or a
      // decimal numeric ID.
      DocumentBase docBase =
          PLDependencies.getDocumentFinder().getDocumentFromDocLinkID(document.getLinkid());
      email.addDocument(docBase);
    }

    for(Header header : emailFields.getHeaders())
    {
      email.addHeader(header.getName(), header.getValue());
    }

    return email;
  }

  /**
   * An invalid e-mail with throwExceptionOnFailure false is only logged, and no message is
   * created.
   */
  public void sendEmail(KeyableBean aBean, gw.api.email.Email email, boolean throwExceptionOnFailure)
  {
    // log error here, or throw exception
    if(emailContentsValid(email, throwExceptionOnFailure))
    {
      String payload = buildXMLRepresentation(email);
      // Without a bean and without an open session, a new bundle is created and committed here
      EntityBundle entityBundle;
      boolean commitNeeded;

      // A caller's bean supplies the bundle, so the message is stored when the caller commits that
      // bundle, not here.
      if (aBean != null) {
        entityBundle = aBean.getBundle();
        commitNeeded = false;
      } else {
        // Use the session bundle if one is open. But if there is none then use a new bundle that we commit.
        if (ServerDependencies.getTransactionManager().isSessionOpen()) {
          entityBundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          commitNeeded = false;
        } else {
          entityBundle = new EntityBundleImpl();
          commitNeeded = true;
        }
      }
      EventDescriptor eventDescriptor = new EventDescriptor(EMAIL_EVENT_NAME, aBean);
      // Payload and user are set on the message after it is created in the bundle and before the
      // commit below, so that commit stores them too.
      MessageBase msg = PLDependencies.getMessageGenerator().createMessage(65, eventDescriptor, entityBundle);
      msg.setPayload(payload);
      msg.setUser(UserBase.util.getCurrentUser());
      // Only a bundle created in this method is committed here. Bean and session bundles stay with
      // their owners.
      if (commitNeeded){
        entityBundle.commit();
      }
    }
  }

  
  /**
   * Sends with throwExceptionOnFailure false, so an invalid e-mail is not queued, yet the rendered
   * body is still returned. The recipient is passed before the sender to the four-argument Email
   * constructor.
   */
  public String sendEmailVelocity(KeyableBean aBean, Contact recipient, Contact sender, String subject, String template) {

    TemplateEngine engine = getTemplateEngine();

    VelocityContext ctx = engine.newStandardBeanContextInstance(aBean);

    String body = engine.merge(template, ctx);

    // verify the contents of the email and send it
    sendEmail(aBean, new gw.api.email.Email(recipient, sender, subject, body), false);

    return body;
  }

  /**
   * Same flow as the Contact overload, with both contacts built from plain address and name
   * strings.
   */
  public String sendEmailVelocity(KeyableBean aBean, String recipientEmail, String recipientName, String senderEmail, String senderName, String subject, String template) {

    TemplateEngine engine = getTemplateEngine();

    VelocityContext ctx = engine.newStandardBeanContextInstance(aBean);

    String body = engine.merge(template, ctx);

    // verify the contents of the email and send it
    sendEmail(aBean, new gw.api.email.Email(new EmailContact(recipientEmail, recipientName), new EmailContact(senderEmail, senderName), subject, body), false);

    return body;
  }

  private TemplateEngine getTemplateEngine()
  {
    return PLDependencies.getVelocitySupport().getNotificationTemplateEngine();
  }

  /**
   * A blank sender address drops the sender. A blank reply-to copies the sender; for example,
   * sender a@x with no reply-to gives reply-to a@x, and when both are blank both are omitted.
   */
  String buildXMLRepresentation(gw.api.email.Email email)
  {
    Emailmessage message = new Emailmessage();
    Sender sender = new Sender();
    Replyto replyTo = new Replyto();

    // Sender is optional at the PL layer
    EmailContact senderContact = email.getSender();
    if (senderContact == null || StringUtils.isBlank(senderContact.getEmailAddress())) {
      sender = null;
    } else {
      sender.setName(senderContact.getName());
      sender.setEmailaddress(senderContact.getEmailAddress());
    }

    // Fill out the replyTo - if it wasn't set, we'll use the sender
    EmailContact replyToContact = email.getReplyTo();
    if (replyToContact == null || StringUtils.isBlank(replyToContact.getEmailAddress())) {
      if (sender != null) {
        replyTo.setName(sender.getName());
        replyTo.setEmailaddress(sender.getEmailaddress());
      } else {
        replyTo = null;
      }
    } else {
      replyTo.setName(replyToContact.getName());
      replyTo.setEmailaddress(replyToContact.getEmailAddress());
    }

    message.setSubject(email.getSubject());
    message.setSender(sender);
    message.setReplyto(replyTo);
    message.setBody(email.getBody());

    // Recipients are appended as all TO, then all CC, then all BCC, so the XML groups them by type
    // whatever order they were added in.
    addRecipients(email.getToRecipients(), Recipienttype.TO, message);
    addRecipients(email.getCcRecipients(), Recipienttype.CC, message);
    addRecipients(email.getBccRecipients(), Recipienttype.BCC, message);

    List<DocumentBase> documents = email.getDocuments();
    for(DocumentBase documentBase : documents)
    {
      Document document = new Document();
      // With the IDocumentMetadataSource plugin enabled the public ID is used. Otherwise the
      // numeric ID is written as decimal text, so an ID value of 42 becomes "42".
      if(PLDependencies.getPluginConfig().isPluginEnabled("IDocumentMetadataSource"))
      {
        document.setLinkid(documentBase.getPublicID());
      }
      else
      {
        document.setLinkid(Integer.toString(documentBase.getID().getValue()));
      }
      message.addDocument(document);
    }

    for(Pair<String, String> header : email.getHeaders())
    {
      Header wk = new Header();
      wk.setName(header.getFirst());
      wk.setValue(header.getSecond());
      message.addHeader(wk);
    }

    return message.asUTFString();
  }

  /**
   * Each contact becomes one Recipient tagged with the given type. An empty list adds nothing.
   */
  private void addRecipients(List<EmailContact> toList, Recipienttype recipientType, Emailmessage message)
  {
    for(EmailContact contact : toList)
    {
      Recipient recipient = new Recipient();
      recipient.setName(contact.getName());
      recipient.setEmailaddress(contact.getEmailAddress());
      recipient.setType(recipientType);
      message.addRecipient(recipient);
    }
  }

  /**
   * EmailUtil returns a warnings string, and an empty string means valid. Non-empty warnings are
   * logged, then either thrown as a UserDisplayableException or reported as false.
   */
  boolean emailContentsValid(gw.api.email.Email email, boolean throwException)
  {
    // Minimal validation; warnings are logged and optionally thrown
    String warnings = EmailUtil.emailContentsValid(email);
    if (warnings.length() != 0) {
      PLLoggerCategory.MESSAGING_EMAIL.warn(warnings);
      if (throwException) {
        throw new UserDisplayableException(warnings);
      } else {
        return false;
      }
    }
    return true;
  }

}
