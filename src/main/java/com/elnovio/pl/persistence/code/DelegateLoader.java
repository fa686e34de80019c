package com.elnovio.pl.persistence.code;

import gw.pl.persistence.core.Bean;

import java.util.HashMap;

/**
 * Creates and holds impl instances for one owning bean. Each impl is created lazily.
 */
public class DelegateLoader {

  private final Bean _owner;
  private final DelegateMap _delegateMap;

  /**
   * Caches impl instances so the constructor on the impl isn't called each time an interface is requested.
   */
  private final HashMap<DelegateImplType, Object> _implCache;

  private DelegateLoader(Bean owner, DelegateMap delegateMap) {
    _owner = owner;
    _delegateMap = delegateMap;
    _implCache = new HashMap<>();
  }

  public static DelegateLoader newInstance(Bean owner, DelegateMap delegateMap) {
    return new DelegateLoader(owner, delegateMap);
  }

  /**
   * Returns the impl for a given interface, creating and caching it on first use. This method returns an
   * {@link Object} because the interface and impl are not related on the java side of things; the delegate map
   * validation ensures that the impl does implement the configured interface.
   */
  public Object getImplementation(String interfaceName) {
    DelegateImplType implType = _delegateMap.getImplType(interfaceName);
    Object impl = _implCache.get(implType);
    // An unmapped interface gives a null impl type. HashMap.get(null) returns null, so that case
    // reaches the throw below and nothing is cached.
    if (impl == null) {
      if (implType == null) {
        throw new IllegalArgumentException(String.format("No mapping found for interface %s", interfaceName));
      }
      // The owner bean is the constructor argument that DelegateImplType checked for.
      impl = implType.newInstance(_owner);
      _implCache.put(implType, impl);
    }
    return impl;
  }

}
