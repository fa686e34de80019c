/*
 * Contract for reacting to an action on a symbol-providing host: running it, choosing a
 * destination, checking permission and verifying configuration in a second pass.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.ScopedThreadLocal;

public interface ActionListener {
  /**
   * Because they are declared on the interface, these two holders are static constants shared by
   * every implementation rather than per-listener state.
   */
  public final static ScopedThreadLocal<SymbolProviderElement> _eventSource = new ScopedThreadLocal<SymbolProviderElement>( ScopedThreadLocal.STATIC_SCOPE );
  public final static ScopedThreadLocal<WidgetEvent> _event = new ScopedThreadLocal<WidgetEvent>( ScopedThreadLocal.STATIC_SCOPE );

  void action( SymbolProviderElement hostField, WidgetEvent event );

  boolean isImmediate();

  Destination getDestination( SymbolProviderElement hostField );
  
  boolean isPermitted( SymbolProviderElement hostField );

  void secondPassVerify(PCFVerificationContext verificationContext, SymbolProviderElement host);  
}
