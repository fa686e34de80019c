/*
 * Routes bean and entity-class requests to a per-class FriendAccessor that is found once and kept
 * in a concurrent cache. If the class is an interface, or a JDK proxy whose first interface is
 * one, the accessor comes from InterfaceEntityAccess. Otherwise it is read from the static
 * FRIEND_ACCESSOR field of a class named after the entity in the generated package. The public
 * methods delegate to the accessor's access object, casting it to the instantiable form to create
 * empty instances and validate implementations.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.pl.persistence.core.Bean;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

public class EntityInternalAccess {

  static class Cache {

    private static final ConcurrentHashMap<Class<?>, FriendAccessor<?>> FRIEND_ACCESS_CACHE = new ConcurrentHashMap<>(1000);

    static FriendAccessor<?> getFriendAccessor(Class<?> entityClass) {
      // computeIfAbsent runs the loader at most once per key, even with concurrent callers; a load
      // that throws stores nothing, so a later call tries again.
      return FRIEND_ACCESS_CACHE.computeIfAbsent(
          entityClass,
          k -> {
            String key = BeanProxy.getEntityName(entityClass);
            // For a proxy, the first interface it implements is taken as the entity type.
            Class<?> entity = Proxy.isProxyClass(entityClass) ? entityClass.getInterfaces()[0] : entityClass;
            if (entity.isInterface()) {
              // An entity with no generated class: its beans are built at run time.
              return InterfaceEntityAccess.accessorFor(entity);
            }
            try {
              return loadFriendAccess(key);
            } catch (Exception e) {
              throw new IllegalStateException(String.format("Could not load InternalAccess class for %s", entityClass), e);
            }
          });
    }
  }

  private EntityInternalAccess() {}

  public static BeanInternal getInternalInterface(Bean bean) {
    return bean == null
        ? null
        : getEntityFriendAccess(bean.getClass()).getInternalInterface(bean);
  }

  public static Object getImplementation(Bean bean, String interfaceName) {
    return getEntityFriendAccess(bean.getClass()).getImplementation(bean, interfaceName);
  }

  public static <T extends Bean> T newEmptyInstance(Class<T> entityClass) {
    return (T) ((InstantiableEntityFriendAccess) getEntityFriendAccess(entityClass)).newEmptyInstance();
  }

  public static void validateImplementations(Class<? extends Bean> entityClass) {
    ((InstantiableEntityFriendAccess) getEntityFriendAccess(entityClass)).validateImplementations();
  }

  @SuppressWarnings("unchecked")
  private static <E extends Bean, I extends BeanInternal> EntityFriendAccess<E, I> getEntityFriendAccess(Class<?> entityClass) {
    return (EntityFriendAccess<E, I>) Cache.getFriendAccessor(entityClass).access();
  }

  private static FriendAccessor<?> loadFriendAccess(String entityName) throws Exception {
    Class<?> internalAccessClass = Class.forName("com.elnovio._generated.entity." + entityName + "InternalAccess");
    return (FriendAccessor<?>) internalAccessClass.getField("FRIEND_ACCESSOR").get(null);
  }

}
