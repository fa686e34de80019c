/*
 * Maps interface names to delegate implementation types for one entity class, built from a
 * name-to-name configuration on first demand and then kept. Building resolves each configured impl
 * name and swaps each impl for the most specific other configured impl assignable to it. It then
 * wraps each result with its entity-taking constructor and validates the finished map. Any rule
 * broken along the way throws InvalidDelegateMapException from the first lookup or from
 * validateImplementations.
 */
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The map of interface types to implementation types, computed lazily from the configured names.
 */
public class DelegateMap {

  private final Class<?> _entityClass;
  private final ImmutableMap<String, String> _config;
  private final LockingLazyVar<ImmutableMap<String, DelegateImplType>> _lazyTypeMap;

  private DelegateMap(Class<?> entityClass, Map<String, String> config) {
    _entityClass = entityClass;
    _config = ImmutableMap.copyOf(config);
    // The map is built under a lock on the first get, so configuration errors surface there and
    // not in the constructor.
    _lazyTypeMap = LockingLazyVar.make(this::calculateTypeMap);
  }

  public static DelegateMap newInstance(Class<?> entityClass, Map<String, String> config) {
    return new DelegateMap(entityClass, config);
  }

  public void validateImplementations() throws InvalidDelegateMapException {
    // Forces the lazy build only for its validation side effects; the built map is discarded.
    _lazyTypeMap.get();
  }

  DelegateImplType getImplType(String interfaceName) {
    return _lazyTypeMap.get().get(interfaceName);
  }

  private ImmutableMap<String, DelegateImplType> calculateTypeMap() {
    // Uses a set, so an impl named for several interfaces is considered once.
    HashSet<IType> implTypes = new HashSet<>();
    for (String implName : _config.values()) {
      implTypes.add(TypeSystem.getByFullName(implName));
    }

    // Each configured impl is replaced by the most specific configured subtype of it, if any
    HashMap<IType, IType> replacements = new HashMap<>();
    for (IType implType : implTypes) {
      IType replacement = null;
      for (IType potentialReplacement : implTypes) {
        // A candidate replaces implType only if it is a different configured type assignable to
        // implType. Example: with configured impls A, B extends A and C extends B, A's candidates
        // B then C narrow to C, B's candidate gives C, and C gets no entry.
        if (implType != potentialReplacement && TypeUtil.isNominallyOrStructurallyAssignable(implType, potentialReplacement)) {
          try {
            replacement = getMoreSpecificType(replacement, potentialReplacement);
          } catch (IllegalArgumentException e) {
            // Two candidates unrelated to each other, such as siblings B and D both extending A,
            // leave no single most specific subtype, so the configuration is rejected.
            throw InvalidDelegateMapException.newAmbiguousImplementationConfigException(implType, replacement, potentialReplacement);
          }
        }
      }
      if (replacement != null) {
        replacements.put(implType, replacement);
      }
    }

    ImmutableMap.Builder<String, DelegateImplType> resultBuilder = ImmutableMap.builder();
    IType entityType = TypeSystem.get(_entityClass);
    for (Map.Entry<String, String> entry : _config.entrySet()) {
      String interfaceName = entry.getKey();
      String implName = entry.getValue();
      IType implType = TypeSystem.getByFullName(implName);
      // One lookup is enough: each replacement was already chosen as the most specific across all
      // configured types, so no chain needs following.
      if (replacements.containsKey(implType)) {
        implType = replacements.get(implType);
      }
      resultBuilder.put(interfaceName, new DelegateImplType(implType, entityType));
    }
    ImmutableMap<String, DelegateImplType> result = resultBuilder.build();

    // Validation runs on the final, replaced types, so a configured type that was replaced is
    // itself never checked.
    validateTypeMap(result);

    return result;
  }

  private void validateTypeMap(Map<String, DelegateImplType> typeMap) {
    ensureImplsImplementConfiguredInterface(typeMap);
    HashSet<DelegateImplType> implTypes = new HashSet<>(typeMap.values());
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
      if (Bean.class.getName().equals(interfaceName)) {
        // The Bean entry only identifies the BeanProxy impl; that impl need not implement Bean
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
      // Keeps the first BeanProxy subtype found, so the error can name both clashing types.
      if (implType.isA(beanProxyType)) {
        if (beanProxySubType != null) {
          throw InvalidDelegateMapException.newMultipleImplementationsOfBeanProxyException(beanProxySubType, implType);
        }
        beanProxySubType = implType;
      }
    }
  }

  /**
   * Returns the more specific of {@code type1} and {@code type2} if one is assignable to the other. One of type1 and
   * type2 may be {@code null}, in which case the other type will be returned. If both are null, null is returned.
   *
   * @throws IllegalArgumentException if neither type is assignable to the other
   */
  private IType getMoreSpecificType(IType type1, IType type2) {
    if (type1 == null) return type2;
    if (type2 == null) return type1;
    // The first argument is the target, so when type2 can be assigned to type1, type2 is the
    // narrower type and is returned.
    if (TypeUtil.isNominallyOrStructurallyAssignable(type1, type2)) return type2;
    if (TypeUtil.isNominallyOrStructurallyAssignable(type2, type1)) return type1;
    throw new IllegalArgumentException(String.format("Neither %s nor %s is more specific than the other",
        type1.getName(), type2.getName()));
  }

}
