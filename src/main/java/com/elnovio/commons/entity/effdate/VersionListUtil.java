/*
 * Creates effective-dated version lists for an entity by reflection on a generated implementation
 * class. One path starts from a bundle and a key, the other from an existing bean. Each call looks
 * up the class and its constructor again and wraps every reflective failure in a RuntimeException.
 */
package com.elnovio.commons.entity.effdate;

import entity.EffDatedBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds version lists by reflection on a generated class named from the entity's relative name.
 * For example, "Foo" resolves to com.elnovio._generated.entity.FooVersionListImpl.
 */
public class VersionListUtil {

  public static EffDatedVersionList createVersionList (Bundle bundle, EffDatedKey effDatedKey) {
    try {
      // The entity type comes from the key's fixed id, and the constructor must take exactly a
      // Bundle and an EffDatedKey.
      return getBundleKeyConstructor(effDatedKey.getFixedId().getType()).newInstance(bundle, effDatedKey);
    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public static EffDatedVersionList createVersionList (EffDatedBase bean) {
    try {
      // Exceptions thrown by the generated constructor itself arrive as InvocationTargetException
      // and are rethrown wrapped in a RuntimeException.
      return getBaseBeanConstructor(bean.getIntrinsicType()).newInstance(bean);
    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings({"unchecked"})
  private static Constructor<? extends EffDatedVersionList> getBaseBeanConstructor(IEntityType entityType) {
    try {
      Class<? extends EffDatedVersionList> effDatedVersionListImplClass =
          Class.forName(getEffDatedVersionListClassName(entityType))
          .asSubclass(EffDatedVersionList.class);
      // getConstructor matches parameter types exactly, so the generated class must declare a
      // public constructor whose parameter is the entity's backing class, not a supertype.
      return effDatedVersionListImplClass.getConstructor(entityType.getBackingClass());
    } catch (NoSuchMethodException | ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  private static Constructor<? extends EffDatedVersionList> getBundleKeyConstructor(IEntityType entityType) {
    try {
      Class<? extends EffDatedVersionList> effDatedVersionListImplClass =
          Class.forName(getEffDatedVersionListClassName(entityType))
          .asSubclass(EffDatedVersionList.class);
      return effDatedVersionListImplClass.getConstructor(Bundle.class, EffDatedKey.class);
    } catch (NoSuchMethodException | ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  private static String getEffDatedVersionListClassName(IEntityType entityType) {
    return "com.elnovio._generated.entity."
      + entityType.getRelativeName() + "VersionListImpl";
  }
}
