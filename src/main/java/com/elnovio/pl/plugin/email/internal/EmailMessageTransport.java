/*
 * Decides how a failed email send is recorded on its message. Unexpected throwables, non-send
 * messaging errors and send failures rooted in an unknown host or refused connection are all
 * reported as errors. Send failures that list invalid addresses go to the base class's
 * invalid-address handling, and other send failures are skipped. The boolean from
 * handleMessageException is true only when that base-class handling returns true.
 */
package com.elnovio.pl.plugin.email.internal;

import entity.Message;

import gw.api.email.AbstractEmailMessageTransport;
import gw.api.email.Email;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/**
 * Email transport that reports send failures on the message: connection problems and other
 * messaging errors are reported as errors, invalid addresses are handed to the base class.
 */
public class EmailMessageTransport extends AbstractEmailMessageTransport {

  @Override
  protected void handleGeneralException(Message message, Email email, Throwable generalException) {
      // Uses toString rather than getMessage, so the description also carries the throwable's
      // class name.
      message.setErrorDescription(generalException.toString());
      message.reportError();

  }

  @Override
  protected boolean handleMessageException(Message message, Email email, MessagingException messageException) {
    boolean hasInvalidAdresses =  false;

    if (messageException instanceof SendFailedException) {//this exception may cover other reasons

      // The root cause can be null when the chain ends in a messaging exception with no next one;
      // that case falls through to the invalid-address check.
      Exception rootException = getRootCause(messageException);
      if ((rootException != null && rootException instanceof UnknownHostException) || rootException instanceof ConnectException) {
        handleErrorConnectingToMailServer(message, messageException);
      }
      else {
        Address[] invalid = ((SendFailedException) messageException).getInvalidAddresses();
        // Only a non-null array goes to the base class, and its answer becomes this method's
        // return value.
        if (invalid != null) {//try again
          hasInvalidAdresses = handleInvalidAddresses(email, invalid);
        }
        else { //don't know what to do.
          message.setErrorDescription(messageException.getMessage());
          message.skip();
        }
      }
    }
     else {
       message.setErrorDescription(messageException.getMessage());
       message.reportError();
     }
       return hasInvalidAdresses;
  }

  private void handleErrorConnectingToMailServer(Message message, MessagingException messageException) {
    message.setErrorDescription(messageException.getMessage());
    message.reportError();
  }

  private Exception getRootCause(MessagingException me){
    Exception e = me;

    // Stops at the first link that is not a MessagingException. For example, SendFailedException,
    // then MessagingException, then ConnectException yields the ConnectException; a null next link
    // ends the loop and null is returned.
    while (e instanceof MessagingException) {
      e = ((MessagingException) e).getNextException();
    }

    return e;
  }
}
