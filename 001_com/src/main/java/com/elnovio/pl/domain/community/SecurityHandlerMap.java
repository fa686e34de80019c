package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.security.SecurityHandler;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

/**
 * Handlers can be looked up from either a bean or a type. ensureMapFor covers the given type and
 * all of its subtypes.
 */
public interface SecurityHandlerMap {

  public SecurityHandler getSecurityHandler(Bean bean);

  public SecurityHandler getSecurityHandler(IType type);


  /**
   * Ensures a security handler is registered for the passed-in type and all subtypes.
   */
  void ensureMapFor(IEntityType type);

}
