package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.SecurityHandlerMap;
import com.elnovio.pl.system.security.GenericSecurityHandler;
import com.elnovio.pl.system.security.SecurityHandler;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Map;

public abstract class SecurityHandlerMapBase implements SecurityHandlerMap {
  /**
   * Uses the bean's runtime type, so a subtype's own handler wins over its parent's.
   */
  public SecurityHandler getSecurityHandler(Bean bean) {
    // get it by Bean's type, which may be a subclass of its parent type
    return getSecurityHandler(bean.getIntrinsicType());
  }


  /**
   * Walks from the type up its supertypes, and the first registered handler wins. If none is
   * found, it throws and reports the originally requested type.
   */
  public SecurityHandler getSecurityHandler(IType type) {
    final IType requestedType = type;

    // look for a handler whose Class matches 'type' or its parent type or its grandparent type, ...
    while (type != null) {
      final SecurityHandler securityHandler = (SecurityHandler) getMap().get(type);
      if (securityHandler != null) {
        return securityHandler;
      }

      // fall thru and look for a handler of parent type
      type = type.getSupertype();
    }

    // no handler registered for the type or any of its supertypes
    throw new UnsupportedOperationException("Unable to locate a SecurityHandler for class \"" + requestedType.getRelativeName() + "\"; please update the " + getClass().getName());
  }

  /**
   * Adds a generic handler only when the exact type has no entry and keeps an existing one.
   * Handlers on supertypes are not considered, so the new entry is used for this type in their
   * place.
   */
  public void ensureMapFor(IEntityType entityType) {
    final Map<IEntityType, SecurityHandler> map = getMap();
    if (!map.containsKey(entityType)) {
      map.put(entityType, new GenericSecurityHandler(entityType));
    }
  }

  /**
   * Must be mutable, since ensureMapFor puts into it.
   */
  protected abstract Map<IEntityType, SecurityHandler> getMap();
}
