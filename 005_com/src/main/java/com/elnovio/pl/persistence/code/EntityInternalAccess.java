/*
 * Static gateway that finds the generated friend-access object for a bean's class and forwards
 * four calls to it: internal-interface lookup, delegate lookup, empty-instance creation and
 * implementation validation. Each accessor is located by reflection once per class and held in a
 * Guava LoadingCache. Each call then asks the cached FriendAccessor for its target and casts it to
 * the interface it needs.
 */
package com.elnovio.pl.persistence.code;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.pl.persistence.core.Bean;

import java.util.concurrent.ExecutionException;

public class EntityInternalAccess {

  // this class is only accessed using static methods, so no reason for anybody to create an instance
  private EntityInternalAccess() {
  }

  public static BeanInternal getInternalInterface(Bean bean) {
    // A null bean yields null here, while getImplementation reads the bean's class directly.
    return bean == null ? null : EntityInternalAccess.<Bean, BeanInternal>getEntityFriendAccess(bean.getClass()).getInternalInterface(bean);
  }

  public static Object getImplementation(Bean bean, String delegateName) {
    return EntityInternalAccess.<Bean, BeanInternal>getEntityFriendAccess(bean.getClass()).getImplementation(bean, delegateName);
  }

  public static <T extends Bean> T newEmptyInstance(Class<T> entityClass) {
    // The cast requires the generated access object for this class to also implement
    // InstantiableEntityFriendAccess; otherwise it fails with ClassCastException.
    InstantiableEntityFriendAccess<T, BeanInternal> entityFriendAccess = (InstantiableEntityFriendAccess<T, BeanInternal>) EntityInternalAccess.<T, BeanInternal>getEntityFriendAccess(entityClass);
    return entityFriendAccess.newEmptyInstance();
  }

  public static void validateImplementations(Class<? extends Bean> entityClass) {
    InstantiableEntityFriendAccess<? extends Bean, BeanInternal> entityFriendAccess = (InstantiableEntityFriendAccess<? extends Bean, BeanInternal>) EntityInternalAccess.<Bean, BeanInternal>getEntityFriendAccess(entityClass);
    entityFriendAccess.validateImplementations();
  }

  private static final LoadingCache<Class<?>, FriendAccessor<?>> FRIEND_ACCESS_CACHE = CacheBuilder.newBuilder().build(new CacheLoader<Class<?>, FriendAccessor<?>>() {
    @Override
    public FriendAccessor<?> load(Class<?> entityClass) throws Exception {
      // The cache is keyed by Class, but the generated class is chosen by entity name. Classes
      // that share an entity name load the same accessor class into separate entries.
      String key = BeanProxy.getEntityName(entityClass);
      return loadFriendAccess(key);
    }
  });

  @SuppressWarnings("unchecked")
  private static <E extends Bean, I extends BeanInternal> EntityFriendAccess<E, I> getEntityFriendAccess(final Class<?> entityClass) {
    EntityFriendAccess<E, I> entityFriendAccess;
    try {
      FriendAccessor<?> accessor = FRIEND_ACCESS_CACHE.get(entityClass);
      entityFriendAccess = (EntityFriendAccess<E, I>) accessor.access();
    } catch (ExecutionException e) {
      // Checked reflection failures, such as a missing generated class or field, reach here
      // wrapped by the cache and are rethrown unchecked with the class named.
      throw new IllegalStateException(String.format("Could not load InternalAccess class for %s", entityClass), e);
    }
    return entityFriendAccess;
  }

  private static FriendAccessor<?> loadFriendAccess(String entityName) throws Exception {
    // Entity "Foo" maps to com.elnovio._generated.entity.FooInternalAccess. FRIEND_ACCESSOR must
    // be a public static field, since getField sees only public fields and get(null) needs a
    // static one.
    Class<?> internalAccessClass = Class.forName("com.elnovio._generated.entity." + entityName + "InternalAccess");
    return (FriendAccessor<?>) internalAccessClass.getField("FRIEND_ACCESSOR").get(null);
  }

}
