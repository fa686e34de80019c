package com.elnovio.pl.system.email;

import com.elnovio.pl.system.email.config.Emailmessage;

import entity.KeyableBean;

/**
 * Converts between Email objects and the emailmessage XML format, and queues emails as outbound
 * messages.
 */
public interface EmailMessageGenerator {

  /** Generate the XML payload for the given email without sending it on a messaging plugin */
  public String getXMLPayload(KeyableBean ownerEntity, gw.api.email.Email email);

  /** Read the email object from a e-mail XML configuration file */
  public gw.api.email.Email loadEmail(Emailmessage xmlNode);

  /** Send the email on the configured messaging plugin */
  public void sendEmail(KeyableBean ownerEntity, gw.api.email.Email email, boolean throwExceptionOnFailure);

}
