/*
 * Static gateway to generated per-typelist access objects. Each one is found by reflection from a
 * typelist class, cached per class in a Guava LoadingCache, and handed calls for typekey creation,
 * internal-interface lookup and cache clearing.
 */
package com.elnovio.pl.persistence.code;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.entity.TypeKey;

import java.util.concurrent.ExecutionException;

public class TypeKeyInternalAccess {

  // this class is only accessed using static methods, so no reason for anybody to create an instance
  private TypeKeyInternalAccess() {
  }

  public static TypeKeyInternal getInternalInterface(TypeKey internal) {
    // Here and in clearCache the key's class is read first, so a null key fails with
    // NullPointerException.
    return getTypeKeyFriendAccess(internal.getClass()).getInternalInterface(internal);
  }

  public static <T extends TypeKey> T newInstance(Class<T> typeListClass, String typeCode) {
    // Takes the typelist class explicitly, so it works before any typekey of that list exists.
    return TypeKeyInternalAccess.<T>getTypeKeyFriendAccess(typeListClass).newInstance(typeCode);
  }

  public static void clearCache(TypeKey typeKey){
    getTypeKeyFriendAccess(typeKey.getClass()).clearCache(typeKey);
  }

  private static final LoadingCache<Class<?>, FriendAccessor<?>> FRIEND_ACCESS_CACHE = CacheBuilder.newBuilder().build(new CacheLoader<Class<?>, FriendAccessor<?>>() {
    @Override
    public FriendAccessor<?> load(Class<?> key) throws Exception {
      // Only the simple name picks the generated class. Typelist classes with equal simple names
      // in different packages therefore load one accessor class into separate cache entries.
      return loadFriendAccess(key);
    }
  });

  @SuppressWarnings("unchecked")
  private static <T extends TypeKey> TypeKeyFriendAccess<T> getTypeKeyFriendAccess(final Class<?> typeListClass) {
    TypeKeyFriendAccess<T> typeKeyFriendAccess;
    try {
      FriendAccessor<?> accessor = FRIEND_ACCESS_CACHE.get(typeListClass);
      typeKeyFriendAccess = (TypeKeyFriendAccess<T>) accessor.access();
    } catch (ExecutionException e) {
      // The cache does not store a failed load, so a later call retries the reflection.
      throw new IllegalStateException(String.format("Could not load InternalAccess class for %s", typeListClass), e);
    }
    return typeKeyFriendAccess;
  }

  private static FriendAccessor<?> loadFriendAccess(Class<?> typeListClass) throws Exception {
    // Class x.y.Foo maps to com.elnovio._generated.typekey.FooInternalAccess. The package of the
    // typelist class is not part of the name.
    Class<?> internalAccessClass = Class.forName("com.elnovio._generated.typekey." + typeListClass.getSimpleName() + "InternalAccess");
    return (FriendAccessor<?>) internalAccessClass.getField("FRIEND_ACCESSOR").get(null);
  }

}
