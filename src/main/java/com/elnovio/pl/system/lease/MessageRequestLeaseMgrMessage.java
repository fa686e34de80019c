package com.elnovio.pl.system.lease;

/**
 * Message sent between servers relating to message request preprocessing.
 *
 */
public class MessageRequestLeaseMgrMessage extends LeaseMgrMessage {

  public MessageRequestLeaseMgrMessage(LeaseMgrMessage.Action action) {
    // The tag appears in toString() and takes part in equals().
    super("msgReqLeaseMgrMsg", action);
  }

}
