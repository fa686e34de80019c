package com.elnovio.pl.web.navigator;

import com.elnovio.pl.web.widget.WidgetEvent;

/**
 * Raised when the user submits the quickjump box; carries the text typed, which may be null.
 */
public class QuickjumpWidgetEvent extends WidgetEvent
{
  private final String _eventParam;

  public QuickjumpWidgetEvent( QuickjumpWidget widget, String eventParam )
  {
    super( widget );
    _eventParam = eventParam;
  }

  public String getEventParam()
  {
    return _eventParam;
  }
}
