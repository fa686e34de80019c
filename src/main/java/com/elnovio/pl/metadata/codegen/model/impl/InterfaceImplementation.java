/*
 * Immutable record of an interface to implement, the optional name of its implementing class, and
 * a visibility. The interface and visibility must be non-null, while impl may be null.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.base.Preconditions;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

class InterfaceImplementation {
  private final ParametrizedInterface _interface;
  private final String _impl;
  private final InterfaceVisibility _visibility;

  private InterfaceImplementation(ParametrizedInterface iface, String impl, InterfaceVisibility visibility) {
    _interface = Preconditions.checkNotNull(iface);
    _impl = impl;
    _visibility = Preconditions.checkNotNull(visibility);
  }

  public static InterfaceImplementation newInstance(ParametrizedInterface iface, String impl, InterfaceVisibility visibility) {
    return new InterfaceImplementation(iface, impl, visibility);
  }

  public ParametrizedInterface getInterface() {
    return _interface;
  }

  public String getImpl() {
    return _impl;
  }

  public InterfaceVisibility getVisibility() {
    return _visibility;
  }

  /**
   * Returns this when the visibility is unchanged, otherwise a new copy with the new visibility,
   * so callers must use the return value.
   */
  public InterfaceImplementation setVisibility(InterfaceVisibility visibility) {
    if (visibility == _visibility) {
      return this;
    }
    else {
      return new InterfaceImplementation(_interface, _impl, visibility);
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("Interface ").append(_interface);
    // A null impl drops this clause, giving "Interface X (V)" rather than "Interface X,
    // implemented by Y (V)".
    if (_impl != null) {
      buf.append(", implemented by ").append(_impl);
    }
    buf.append(" (").append(_visibility).append(")");
    return buf.toString();
  }
}
