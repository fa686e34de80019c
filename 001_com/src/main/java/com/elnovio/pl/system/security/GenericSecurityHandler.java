/*
 * A security handler for an arbitrary entity type given at construction. It registers no specific
 * handlers, and it reports that type as the bean class and the type's relative name as the entity
 * name.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;

import gw.lang.reflect.IType;

import java.util.Map;

public class GenericSecurityHandler extends AbstractSecurityHandler {
  private IType _entityType;

  private GenericSecurityHandler() {}

  public GenericSecurityHandler(IType entityType) {
    _entityType = entityType;
  }

  protected void addHandlersToMap(Map handlerMap) {

  }

  protected String getEntityName() {
    return _entityType.getRelativeName();
  }

  protected IType getBeanClass() {
    return _entityType;
  }
}
