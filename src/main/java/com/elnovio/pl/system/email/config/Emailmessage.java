/*
 * Binds an emailmessage XML element to typed accessors. Each static declaration names an
 * attribute, a single child element or a repeated child element, and every getter and setter
 * passes one of them to the inherited PLXMLNode methods. The subject is an attribute. Sender,
 * reply-to and body are single children. Recipients, documents and headers are lists that grow
 * through the add methods. The body is read and written as plain text, wrapped in a Body node.
 */
package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * This class models an emailmessage element: the subject, sender, reply-to, recipients, body,
 * documents and headers of an email.
 */
public class Emailmessage extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> SUBJECT = XMLNodeMetadataBuilder.attribute("subject", String.class).build();
  public static final XMLChildElementDeclaration<Sender> SENDER = XMLNodeMetadataBuilder.childElement("sender", Sender.class).build();
  public static final XMLChildListDeclaration<Recipient> RECIPIENTS = XMLNodeMetadataBuilder.childList("recipient", Recipient.class).build();
  public static final XMLChildElementDeclaration<Replyto> REPLYTO = XMLNodeMetadataBuilder.childElement("replyto", Replyto.class).build();
  public static final XMLChildElementDeclaration<Body> BODY = XMLNodeMetadataBuilder.childElement("body", Body.class).build();
  public static final XMLChildListDeclaration<Document> DOCUMENTS = XMLNodeMetadataBuilder.childList("document", Document.class).build();
  public static final XMLChildListDeclaration<Header> HEADERS = XMLNodeMetadataBuilder.childList("header", Header.class).build();

  @Override
  public QName getDefaultQName() {
    return new QName("emailmessage");
  }

  public String getSubject() {
    return getAttributeValue(SUBJECT);
  }

  public void setSubject(String subject) {
    setAttributeValue(SUBJECT, subject);
  }

  public Sender getSender() {
    return getChildElement(SENDER);
  }

  /**
   * A null sender removes the sender element.
   */
  public void setSender(Sender sender) {
    setChildElement(SENDER, sender);
  }

  public Replyto getReplyto() {
    return getChildElement(REPLYTO);
  }

  /**
   * A null reply-to removes the replyto element.
   */
  public void setReplyto(Replyto replyto) {
    setChildElement(REPLYTO, replyto);
  }

  /**
   * The text of the body element, or null when there is none.
   */
  public String getBody() {
    Body body = getChildElement(BODY);
    return body != null ? body.getText() : null;
  }

  /**
   * Builds a new Body node on every call, even when text is null. Unlike setSender, this never
   * passes null to setChildElement, so a null text leaves a body element with no text rather than
   * removing it.
   */
  public void setBody(String text) {
    Body body = new Body();
    body.setText(text);
    setChildElement(BODY, body);
  }

  public List<Recipient> getRecipient() {
    return getChildList(RECIPIENTS);
  }

  /**
   * Appends through the list declaration, so repeated calls add more recipient children instead of
   * replacing one, as the set methods do.
   */
  public void addRecipient(Recipient recipient) {
    addChildElement(RECIPIENTS, recipient);
  }

  public List<Document> getDocument() {
    return getChildList(DOCUMENTS);
  }

  public void addDocument(Document document) {
    addChildElement(DOCUMENTS, document);
  }

  public List<Header> getHeaders() {
    return getChildList(HEADERS);
  }

  public void addHeader(Header header) {
    addChildElement(HEADERS, header);
  }
}
