package com.elnovio.pl.persistence.code;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents an entity type's mapping of interfaces to their concrete implementations.  Instances of delegates should
 * not be instantiated directly, but obtained from this class or the generated Bean classes.
 * <p/>
 * Note that these maps can be sparse - the implementation mapped to a particular interface can itself implement other
 * interfaces declared by that entity.
 * <p/>
 * This class lazily initializes and validates the mapping the first time it's used.
 */
public class DelegateMap {
  private final Class<?> _entityClass;
  private final ImmutableMap<String, String> _config;
  /**
   * Built and validated on first access. Until then an invalid configuration goes unnoticed.
   */
  private final LockingLazyVar<Map<String, DelegateImplType>> _lazyTypeMap;

  private DelegateMap(Class<?> entityClass, Map<String, String> config) {
    _entityClass = entityClass;
    // Copied, so later changes to the caller's map don't alter resolution.
    _config = ImmutableMap.copyOf(config);
    _lazyTypeMap = new LockingLazyVar<Map<String, DelegateImplType>>() {
      @Override
      public Map<String, DelegateImplType> init() {
        return calculateTypeMap();
      }
    };
  }

  public static DelegateMap newInstance(Class<?> entityClass, Map<String, String> config) {
    return new DelegateMap(entityClass, config);
  }

  /**
   * Checks all of the delegate interface mappings for this delegate, throwing an InvalidDelegateMapException if the
   * mapping configuration is invalid for any reason.  See {@link InvalidDelegateMapException.ErrorCode} for a
   * description of the potential problems with the mapping.
   *
   * @throws InvalidDelegateMapException if the mapping is invalid
   */
  public void validateImplementations() throws InvalidDelegateMapException {
    // Only forces the lazy map. Any InvalidDelegateMapException comes from calculateTypeMap.
    _lazyTypeMap.get();
  }

  DelegateImplType getImplType(String interfaceName) {
    // Returns null for an unmapped interface. The first call may instead throw
    // InvalidDelegateMapException.
    return _lazyTypeMap.get().get(interfaceName);
  }

  @SuppressWarnings("rawtypes,unchecked")
  private Map<String, DelegateImplType> calculateTypeMap() {
    //Gather the non-entity implementation types configured in the map
    HashSet<IType> implTypes = new HashSet<IType>();
    for (String implName : _config.values()) {
      // The set collapses duplicates when several interfaces name the same implementation.
      implTypes.add(TypeSystem.getByFullName(implName));
    }
    //Determine all implementations that should be replaced by a more-specialized version
    HashMap<IType, IType> replacements = new HashMap<IType, IType>();
    for (IType implType : implTypes) {
      IType replacement = null;
      for (IType potentialReplacement : implTypes) {
        // Looks for another configured implementation that is a subtype of this one. Example: with
        // A -> Base and B -> Sub, where Sub extends Base, A also resolves to Sub.
        if (implType != potentialReplacement && TypeUtil.isNominallyOrStructurallyAssignable(implType, potentialReplacement)) {
          try {
            // Among several subtypes the most specific wins. Two unrelated subtypes make the
            // configuration ambiguous.
            replacement = getMoreSpecificType(replacement, potentialReplacement);
          } catch (IllegalArgumentException e) {
            //Multiple implementations can't be more-specific than their parent
            throw InvalidDelegateMapException.newAmbiguousImplementationConfigException(implType, replacement, potentialReplacement);
          }
        }
      }
      if (replacement != null) {
        replacements.put(implType, replacement);
      }
    }

    //Create final type map using resolved implementation types
    HashMap<String, DelegateImplType> result = new HashMap<String, DelegateImplType>();
    IType entityType = TypeSystem.get(_entityClass);
    for (Map.Entry<String, String> entry : _config.entrySet()) {
      String interfaceName = entry.getKey();
      String implName = entry.getValue();
      IType implType = TypeSystem.getByFullName(implName);
      // One lookup suffices. The stored replacement already has no further subtype in the set,
      // since any such subtype would have been chosen instead.
      if (replacements.containsKey(implType)) {
        implType = replacements.get(implType);
      }
      // Constructor checks run here, so a missing entity-type constructor is reported before the
      // checks in validateTypeMap.
      result.put(interfaceName, new DelegateImplType(implType, entityType));
    }

    validateTypeMap(result);
    return result;
  }

  private void validateTypeMap(Map<String, DelegateImplType> typeMap) {
    ensureImplsImplementConfiguredInterface(typeMap);
    // Checks after this use distinct implementations, so one mapped from several interfaces is not
    // counted twice as a BeanProxy.
    HashSet<DelegateImplType> implTypes = new HashSet<DelegateImplType>(typeMap.values());
    ensureAtMostOneBeanProxyType(implTypes);
    ensureImplsAreNonAbstract(implTypes);
  }

  private void ensureImplsAreNonAbstract(Set<DelegateImplType> implTypes) {
    for (DelegateImplType implType : implTypes) {
      if (implType.isAbstract()) {
        throw InvalidDelegateMapException.newAbstractImplementationException(implType);
      }
    }
  }

  private void ensureImplsImplementConfiguredInterface(Map<String, DelegateImplType> typeMap) {
    for (Map.Entry<String, DelegateImplType> entry : typeMap.entrySet()) {
      String interfaceName = entry.getKey();
      //Bean interface is expected to map to implementations that don't implement the interface
      if (Bean.class.getName().equals(interfaceName)) {
        continue;
      }
      IType iface = TypeSystem.getByFullName(interfaceName);
      DelegateImplType implType = entry.getValue();
      if (!implType.isA(iface)) {
        throw InvalidDelegateMapException.newImplementationDoesNotImplementInterfaceException(implType, iface);
      }
    }
  }

  private void ensureAtMostOneBeanProxyType(Set<DelegateImplType> implTypes) {
    IType beanProxyType = TypeSystem.get(BeanProxy.class);
    DelegateImplType beanProxySubType = null;
    for (DelegateImplType implType : implTypes) {
      // At most one distinct implementation in the map may be a BeanProxy.
      if (implType.isA(beanProxyType)) {
        if (beanProxySubType == null) {
          beanProxySubType = implType;
        } else {
          throw InvalidDelegateMapException.newMultipleImplementationsOfBeanProxyException(beanProxySubType, implType);
        }
      }
    }
  }

  private IType getMoreSpecificType(IType type1, IType type2) {
    if (type1 == null) {
      return type2;
    }
    if (type2 == null) {
      return type1;
    }
    // true when type2 is assignable to type1, i.e. type2 is the subtype. Identical types return
    // type2.
    if (TypeUtil.isNominallyOrStructurallyAssignable(type1, type2)) {
      return type2;
    }
    if (TypeUtil.isNominallyOrStructurallyAssignable(type2, type1)) {
      return type1;
    }
    // Caught by calculateTypeMap and rethrown as an ambiguous-configuration error.
    throw new IllegalArgumentException(String.format("Neither %s nor %s is more specific than the other", type1.getName(), type2.getName()));
  }
}
