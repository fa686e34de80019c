package com.elnovio.pl.web.widget;

/**
 * Gives a web message context the context its messages can be sent up to.
 */
public interface WebMessageContextProvider
{
  /**
   * @return this provider's own message context
   */
  WebMessageContext getWebMessageContext();

  /**
   * @return the parent context, or null when there is none
   */
  WebMessageContext getParentWebMessageContext();

  /**
   * @return the key under which this provider's messages are kept in the parent context
   */
  String getKeyToAccessParentMessageContext();
}
