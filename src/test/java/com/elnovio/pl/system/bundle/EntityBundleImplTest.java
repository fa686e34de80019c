/*
 * Loads one key, id 7, through a bundle backed by a proxy source whose loadBeans answers a
 * one-element list holding null. The result must keep that null in place rather than drop it. The
 * proxy entity type is persistent, is its own root type, and uses identity for equals and
 * hashCode.
 */
package com.elnovio.pl.system.bundle;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.system.entity.EntitySource;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EntityBundleImplTest {

  @Test
  public void loadBeansKeepsANullForAnIdTheBackingSourceDidNotFind() {
    IEntityType type = (IEntityType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IEntityType.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "isPersistent": return true;
            case "getRootType": return proxy;
            // Identity hashing and equality let the proxy type behave consistently if the bundle
            // compares it or uses it as a map key.
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            // Returning null from a proxy method with a primitive boolean result would throw
            // NullPointerException on unboxing, so boolean methods answer false instead.
            default: return method.getReturnType() == boolean.class ? false : null;
          }
        });
    EntitySource backing = (EntitySource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EntitySource.class},
        (proxy, method, args) -> method.getName().equals("loadBeans") ? Arrays.asList((Object) null) : null);

    List beans = new EntityBundleImpl(backing).loadBeans(Collections.singletonList(new Key(type, 7)));

    assertEquals(Collections.singletonList(null), beans);
  }
}
