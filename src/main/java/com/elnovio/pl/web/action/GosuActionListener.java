/*
 * Runs a Gosu action method and computes a destination through a Gosu method when a widget fires.
 * isPermitted checks the destination only when the listener was built with simpleArgsOnly. The
 * immediate flag is worked out lazily, once, from the action method's annotation.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

/**
 * An action listener whose action and destination are given by Gosu method handles.
 * The action is immediate if the action method carries the WebImmediate annotation.
 */
public class GosuActionListener implements ActionListener {
  private GosuMethodHandle _actionMethod;
  private GosuMethodHandle _destinationMethod;
  /**
   * The annotation lookup runs on the first isImmediate call, and later calls reuse the cached
   * result.
   */
  private LocklessLazyVar<Boolean> _immediate = new LocklessLazyVar<Boolean>() {
    @Override
    protected Boolean init() {
      return computeIsImmediate();
    }
  };
  private boolean _simpleArgsOnly = true;

  public GosuActionListener(GosuMethodHandle actionMethod, GosuMethodHandle destinationMethod, boolean simpleArgsOnly) {
    _actionMethod = actionMethod;
    _destinationMethod = destinationMethod;
    _simpleArgsOnly = simpleArgsOnly;
  }

  /**
   * Gives the literal text "null" when there is no action method, never a null reference.
   */
  public String getActionString() {
    if (_actionMethod == null) {
      return "null";
    }
    return _actionMethod.getCodeString();
  }

  public void onAction(SymbolProviderElement eventSource) {
    if (_actionMethod != null) {
      _actionMethod.invoke(eventSource);
    }
  }

  @Override
  public boolean isPermitted(SymbolProviderElement eventSource) {
    // Without simpleArgsOnly, every call is permitted and the destination method is never invoked
    // here.
    if (_simpleArgsOnly) {
      Destination dest = getDestination(eventSource);
      return canVisitDestination(dest);
    }
    return true;
  }

  /**
   * A null destination is treated as visitable.
   */
  boolean canVisitDestination(Destination dest) {
    if (dest != null) {
      if (dest.areAnyVarsLazyLoaded()) {
        // Permission can't be checked while vars are lazy loaded, so the visit is allowed.
        return true;
      }
      return dest.canVisit();
    }
    return true;
  }

  @Override
  public void action(SymbolProviderElement eventSource, WidgetEvent event) {
    // The event is set for this call and always cleared afterwards. The event source is set, and
    // later cleared, only when no outer call has set one, so a nested action keeps the outer
    // source.
    boolean eventSourceIsNull = _eventSource.get() == null;
    try {
      _event.set(event);
      if (eventSourceIsNull) {
        _eventSource.set(eventSource);
      }
      onAction(eventSource);
    } finally {
      _event.set(null);
      if (eventSourceIsNull) {
        _eventSource.set(null);
      }
    }
  }

  @Override
  public boolean isImmediate() {
    return _immediate.get();
  }

  /**
   * Returns false when there is no action method or its code is not a single method-call
   * statement.
   */
  private boolean computeIsImmediate() {
    IMethodInfo exp = getMethodCallExpression();
    if (exp != null) {
      return exp.hasAnnotation(TypeSystem.get(WebImmediate.class));
    }
    return false;
  }

  @Override
  public Destination getDestination(SymbolProviderElement eventSource) {
    if (_destinationMethod != null) {
      return (Destination) _destinationMethod.invoke(eventSource);
    }
    return null;
  }

  private IMethodInfo getMethodCallExpression() {
    if (_actionMethod != null) {
      return _actionMethod.getIMethodInfoIfMethodCallStatement();
    }
    return null;
  }
}
