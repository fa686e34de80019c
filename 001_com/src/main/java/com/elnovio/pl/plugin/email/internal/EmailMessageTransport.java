package com.elnovio.pl.plugin.email.internal;

import com.elnovio.pl.system.messaging.MessageBase;

import gw.api.email.AbstractEmailMessageTransport;
import gw.api.email.Email;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/**
 * Email message transport that marks a message as in error, skipped or to be
 * retried depending on how sending failed.
 */
public class EmailMessageTransport extends AbstractEmailMessageTransport
{
  /**
   * For any arbitrary exception we just mark the message as in error and
   * move on
   */
  @Override
  protected void handleGeneralException(MessageBase messageBase, Email email, Throwable e) {
    messageBase.setErrorDescription(e.toString());
    messageBase.reportError();
  }


  /**
   * Handle a MessagingException raised while sending.
   *
   * @return true if the invalid addresses were handled and sending should be
   * tried again
   */
  @Override
  protected boolean handleMessageException(MessageBase messageBase, Email email, MessagingException e) {
    boolean bProgress = false;
    if (e instanceof SendFailedException) {
      // A SendFailedException whose chain ends in UnknownHostException or ConnectException means
      // the mail server could not be reached, so the message is reported as an error rather than
      // skipped.
      Exception eRootCause = getRootCause(e);
      if (eRootCause != null && (eRootCause instanceof UnknownHostException || eRootCause instanceof ConnectException)) {
        handleErrorConnectingToMailServer(messageBase, e);
      } else {
        // If it's possible to record which addresses were problematic,
        // try to send again. Otherwise, be done with it.
        SendFailedException sfe = (SendFailedException) e;
        Address[] badAddresses = sfe.getInvalidAddresses();

        // With invalid addresses known, handleInvalidAddresses decides whether a retry can make
        // progress. Without them the message is skipped, not reported, and false is returned.
        if (badAddresses != null) {
          bProgress = handleInvalidAddresses(email, badAddresses);
        } else {
          messageBase.setErrorDescription(e.getMessage());
          messageBase.skip();
        }
      }
    }
    // Mark any other kind of MessagingException as an error
    else {
      messageBase.setErrorDescription(e.getMessage());
      messageBase.reportError();
    }
    // True only when handleInvalidAddresses returned true; every other path returns false.
    return bProgress;
  }

  private void handleErrorConnectingToMailServer(MessageBase messageBase, MessagingException e) {
    messageBase.setErrorDescription(e.getMessage());
    messageBase.reportError();
  }


  /**
   * Follows the chain of nested exceptions down to the first one that is not
   * a MessagingException.
   */
  private Exception getRootCause(MessagingException me) {
    Exception e = me;
    // Stops at the first non-MessagingException, or at null when the last MessagingException has
    // no next exception, so callers must check for null.
    while (e instanceof MessagingException) {
      e = (Exception) ((MessagingException) e).getNextException();
    }
    return e;
  }

}
