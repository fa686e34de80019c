/*
 * Creates entity instances for a type-system constructor that takes one argument. That argument is
 * a BundleProvider, and its bundle builds a new bean of the entity type given when the handler was
 * made.
 */
package com.elnovio.commons.metadata.type;

import gw.entity.IEntityType;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

public class EntityConstructorHandler implements IConstructorHandler {
  private final IType _entityType;

  public EntityConstructorHandler(IType entityType) {
    _entityType = entityType;
  }

  @Override
  public Object newInstance(Object... args) {
    // Exactly one argument is accepted, and a null varargs array is rejected as the wrong arity.
    if (args == null || args.length != 1) {
      throw new IllegalArgumentException("Wrong number of arguments to constructor.");
    }
    if (args[0] == null) {
      throw new NullPointerException();
    } else if (!(args[0] instanceof BundleProvider)) {
      throw new IllegalArgumentException(args[0] + " is not a proper BundleProvider type.");
    } else {
      BundleProvider bundleProvider = (BundleProvider) args[0];
      Bundle bundle = bundleProvider.getBundle();
      // The stored type is cast to IEntityType only here, so a type that is not an entity fails
      // when an instance is requested.
      return bundle.newBeanInstance((IEntityType) _entityType);
    }
  }

}
