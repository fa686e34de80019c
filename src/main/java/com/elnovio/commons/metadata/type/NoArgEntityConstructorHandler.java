/*
 * Creates entity instances for a constructor with no arguments. The bundle comes from the
 * BundleProvider bound to the current thread through ThreadLocalBundleProvider, so a provider must
 * be set on the thread before construction.
 */
package com.elnovio.commons.metadata.type;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.entity.IEntityType;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.BundleProvider;

public class NoArgEntityConstructorHandler implements IConstructorHandler {
  private final IType _entityType;

  public NoArgEntityConstructorHandler(IType entityType) {
    _entityType = entityType;
  }

  @Override
  public Object newInstance(Object... args) {
    // A null array and an empty one both count as zero arguments.
    if (args != null && args.length > 0) {
      throw new IllegalArgumentException("Wrong number of arguments to constructor.");
    }
    
    BundleProvider bundleProvider = ThreadLocalBundleProvider.get();
    // Without a thread-bound provider there is no bundle to create the bean in, so this throws.
    if (bundleProvider == null) {
      throw new IllegalStateException("No thread-local bundle provider has been defined");      
    }
    
    return bundleProvider.getBundle().newBeanInstance((IEntityType) _entityType);
  }

}
