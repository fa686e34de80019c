package com.elnovio.pl.system.email;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.email.config.Emailmessage;

/**
 * Converts between email configuration, Email objects and the XML payload. Contents are validated
 * first; invalid contents yield an empty payload, an exception or no message, depending on the
 * method and its flag.
 */
public interface EmailMessageGenerator
{
  /**
   * Return the xml form of the specified email, or an empty string if the
   * email contents are not valid.
   * @param email The email for which to retrieve the XML form
   * @return The xml form of the specified email, or an empty string on failure
   */
  public String getXMLPayload(KeyableBean aBean, gw.api.email.Email email);

  /**
   * Given a config for an email, load it up into a usable object
   * @param emailFields The emailmessage configuration to load up
   * @return The loaded up Email
   */
  public gw.api.email.Email loadEmail(Emailmessage emailFields);

  /**
   * Queue the specified email for delivery to the plugin.  This will only be sent
   * if the contents are valid; if not, either an exception will be thrown or the
   * email just won't be sent, as specified by the throwExceptionOnFailure parameter.
   * @param email The email to send
   * @param throwExceptionOnFailure If true, throw an exception on validation error
   */
  public void sendEmail(KeyableBean aBean, gw.api.email.Email email, boolean throwExceptionOnFailure);
}
