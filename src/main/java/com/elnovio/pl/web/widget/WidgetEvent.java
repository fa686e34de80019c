package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;

/**
 * An event raised by a widget during a request. Events are queued on the request info and executed
 * by the widget that raised them.
 */
public class WidgetEvent
{
  private final Widget _source;

  public WidgetEvent( Widget source )
  {
    _source = source;
  }

  public Widget getWidgetSource()
  {
    return _source;
  }

  /**
   * An event is immediate when its source is an action widget whose action listener is immediate;
   * an immediate event skips the lifecycle steps before event execution.
   */
  public boolean isImmediate()
  {
    if( _source instanceof ActionWidget )
    {
      ActionListener listener = ((ActionWidget) _source).getActionListener();
      return listener != null && listener.isImmediate();
    }
    return false;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + _source + "]";
  }
}
