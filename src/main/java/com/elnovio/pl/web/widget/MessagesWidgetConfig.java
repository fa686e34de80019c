/*
 * Configures a messages widget with a group-scope flag and a single shared action listener. When
 * an ActionEvent from the widget fires, the listener finds the WebMessage named by the event's
 * parameter, a destination string, and invokes it.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

public class MessagesWidgetConfig extends ActionWidgetConfig
{
  private boolean _groupScope;
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      // The casts expect the source to be a MessagesWidget and the event to be the ActionEvent
      // queued by MessagesRenderer.updateValue.
      MessagesWidget widget = (MessagesWidget) eventSource;
      WebMessage message = widget.getWebMessageByDestinationString( ( (ActionEvent) event ).getParameter() );
      message.invokeMessage( event );
    }
  };

  public boolean isGroupScope()
  {
    return _groupScope;
  }

  public void setGroupScope( boolean groupScope )
  {
    _groupScope = groupScope;
  }

  public void afterDeserialize()
  {
    super.afterDeserialize();
    // Every load sets the action to this shared listener.
    setAction( ACTION_LISTENER );
  }

  public String getSmokeTestBaseType()
  {
    // Names the smoke test element type used for this widget.
    return "gw.smoketest.platform.web.MessagesElement";
  }
}
