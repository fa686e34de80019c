package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.ActionWidget;

import java.util.Iterator;

public class MessagesWidget<T extends MessagesWidgetConfig> extends ActionWidget<T> {

  public MessagesWidget( T compiledElement ) {
    super( compiledElement );
  }

  /**
   * Returns the first message whose destination id matches. If none matches, it throws
   * IllegalArgumentException. A null destinationString throws NullPointerException once any
   * message exists.
   */
  protected WebMessage getWebMessageByDestinationString( String destinationString ) {
    Iterator messages = getMessageContext().getMessagesToRender();
    while( messages.hasNext() ) {
      WebMessage message = (WebMessage) messages.next();
      if( destinationString.equals( message.getDestinationId() ) ) {
        return message;
      }
    }
    throw new IllegalArgumentException( "Can not find web message bound to: " + destinationString );
  }

  /**
   * @return The message context from which this messages widget draws its messages
   */
  public WebMessageContext getMessageContext() {
    // Group scope reads the shared group context. Otherwise the context comes from this widget's
    // location.
    return getConfig().isGroupScope() ? WebMessageContext.Util.getGroupMessageContext() : getLocation().getWebMessageContext();
  }

  /**
   * Indicates whether this messages widget draws its messages from the group context rather than the
   * location context
   */
  public boolean isGroupScope() {
    return getConfig().isGroupScope();
  }
}
