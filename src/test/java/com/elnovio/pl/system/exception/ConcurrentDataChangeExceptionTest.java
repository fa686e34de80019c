/*
 * Builds a persistent entity type and an editable bean with dynamic proxies, then checks the text
 * that generateLogMessage builds from an exception, one versioned key and one bean.
 */
package com.elnovio.pl.system.exception;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.system.entity.VersionedKey;
import entity.Editable;
import entity.Versionable;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The log message of a conflict on an editable bean that has no update time leaves the time blank.
 */
public class ConcurrentDataChangeExceptionTest {
  @Test
  public void logMessageOfEditableBeanWithoutUpdateTime() {
    // The one-element array lets the handler refer to the proxy being created, so getRootType can
    // return the type itself.
    IEntityType[] type = new IEntityType[1];
    type[0] = (IEntityType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IEntityType.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "isPersistent": return true;
            case "isViewEntity": return false;
            case "getRootType": return type[0];
            case "getRelativeName": return "Contact";
            case "equals": return proxy == args[0];
            // A constant hash with identity equality keeps hashing consistent for the key built on
            // this type.
            case "hashCode": return 1;
            default: return null;
          }
        });
    Key id = new Key(type[0], 5);
    Editable bean = (Editable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Editable.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getID": return id;
            case "getBeanVersion": return 4;
            default: return null;
          }
        });

    String message = ConcurrentDataChangeException.generateLogMessage(new Exception("conflict"),
        new VersionedKey[]{new VersionedKey(id, 3)}, new Versionable[]{bean});

    // Reading the expected text: the exception message, the type name and id 5 from the key, the
    // key's version 3, the bean's version 4, and an empty bracket pair in the place of the update
    // time.
    assertEquals("conflict: Contact:5 = 3/4 [ - ]", message);
  }
}
