/*
 * Builds effective-dated version lists by reflection: each entity type's implementation class is
 * located by a naming convention, and one of its public constructors is invoked with either a
 * bundle and key or an existing bean. The class and constructor are looked up again on every call,
 * since nothing is cached. Every reflective checked exception is rethrown through
 * Throwables.propagate as an unchecked exception.
 */
package com.elnovio.commons.entity.effdate;

import com.google.common.base.Throwables;

import entity.EffDatedBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class VersionListUtil {
    /**
     * The entity type comes from the key's fixed id, so the key must carry a typed id, and the
     * implementation must have a public constructor taking exactly (Bundle, EffDatedKey).
     */
    public static EffDatedVersionList createVersionList(Bundle bundle, EffDatedKey key) {
        try {
            return getBundleKeyConstructor(key.getFixedId().getType()).newInstance(bundle, key);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // An exception thrown by the constructor itself arrives wrapped in
            // InvocationTargetException, so the caller sees it as the cause of the propagated
            // RuntimeException.
            throw Throwables.propagate(e);
        }
    }

    public static EffDatedVersionList createVersionList(EffDatedBase bean) {
        try {
            return getBaseBeanConstructor(bean.getIntrinsicType()).newInstance(bean);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw Throwables.propagate(e);
        }
    }

    private static Constructor<? extends EffDatedVersionList> getBaseBeanConstructor(
      IEntityType entityType) {
        Class<? extends EffDatedVersionList> implClazz = null;
        try {
            // asSubclass throws ClassCastException when the class found by name does not extend
            // EffDatedVersionList.
            implClazz = Class.forName(getEffDatedVersionListClassName(entityType)).asSubclass(EffDatedVersionList.class);
        } catch (ClassNotFoundException e) {
            throw Throwables.propagate(e);
        }

        try {
            // getConstructor matches only a public constructor whose single parameter is exactly
            // the backing class, not a supertype of it.
            return implClazz.getConstructor(entityType.getBackingClass());
        } catch (NoSuchMethodException e) {
            throw Throwables.propagate(e);
        }
    }

    private static Constructor<? extends EffDatedVersionList> getBundleKeyConstructor(IEntityType type) {
        Class<? extends EffDatedVersionList> implClazz = null;
        try {
            implClazz = Class.forName(getEffDatedVersionListClassName(type)).asSubclass(EffDatedVersionList.class);
        } catch (ClassNotFoundException e) {
            throw Throwables.propagate(e);
        }

        try {
            return implClazz.getConstructor(Bundle.class, EffDatedKey.class);
        } catch (NoSuchMethodException e) {
            throw Throwables.propagate(e);
        }
    }

    private static String getEffDatedVersionListClassName(IEntityType entityType) {
        // Example: relative name Policy gives
        // com.elnovio._generated.entity.PolicyVersionListImpl.
        return "com.elnovio._generated.entity." + entityType.getRelativeName() + "VersionListImpl";
    }
}
