package com.elnovio.pl.web.action;

import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.pl.util.ScopedThreadLocal;

public interface ActionListener {

  /**
   * Interface fields are static, so these hold the current event source and event for every
   * listener on the thread. AbstractActionListener sets them around each action call.
   */
  ScopedThreadLocal<SymbolProviderElement> _eventSource = new ScopedThreadLocal<SymbolProviderElement>(ScopedThreadLocal.STATIC_SCOPE);
  ScopedThreadLocal<WidgetEvent> _event = new ScopedThreadLocal<WidgetEvent>(ScopedThreadLocal.STATIC_SCOPE);

  /**
   * Call the supplied action, and pass in the eventSource and event that triggered the action
   */
  void action(SymbolProviderElement eventSource, WidgetEvent event);

  /**
   * Returns true if the action occurs on a request-validation-phase event
   */
  boolean isImmediate();

  /**
   * Returns the destination where the action will take the user, or null
   * if there is none.
   */
  Destination getDestination( SymbolProviderElement eventSource );

  /**
   * Checks whether this ActionListener is allowed to fire.
   */
  boolean isPermitted(SymbolProviderElement eventSource);
}
