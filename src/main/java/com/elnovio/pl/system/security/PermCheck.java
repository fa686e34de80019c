/*
 * Keeps a per-thread nesting counter that lets permission checks be skipped. While the counter is
 * above zero, every setAndCheck variant skips its assertion. Each set or setAndCheck call
 * increments the counter once it succeeds, and each should be matched by clear, which throws
 * IllegalStateException at zero. When a check does run, the variants get a PermissionKey for the
 * type and action from the permission cache and assert it against the current user, raising
 * InsufficientPermissionException when no user is defined.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ScopedThreadLocal;
import gw.pl.util.Throw;

public class PermCheck {

  private static final String EDIT = "edit";
  private static final String DELETE = "delete";
  private static final String CREATE = "create";
  private static final String ASSIGN = "assign";

  /**
   * Holds each thread's counter object; getCheckObject creates it on first use.
   */
  private static ScopedThreadLocal<PermCheckObject> _check = new ScopedThreadLocal<PermCheckObject>(ScopedThreadLocal.STATIC_SCOPE);

  public static void set() {
    getCheckObject().increment();
  }

  public static void setAndCheck(Object objectToBeChecked, PermissionKey permission) {
    PermCheckObject obj = getCheckObject();
    if (!obj.isPermitted()) {
      User user = getUser();
      // The exception object is built only when there is no current user; otherwise null is
      // passed.
      Throw.unless(user == null ? new InsufficientPermissionException(
          DisplayKey.get("Java.Permission.NoUserDefined"), permission) : null);
      InternalMethods.asUserInternal(user).assertPermission(objectToBeChecked, permission);
    }
    // The counter is raised only after the assertion passes, so a failed check throws with the
    // counter unchanged and must not be paired with clear.
    obj.increment();
  }

  public static void setAndCheckEdit(Bean bean) {
    PermCheckObject obj = getCheckObject();
    boolean checkBean = true;
    if (bean instanceof KeyableBean) {
      // Beans whose ID is temporary skip the edit check, while beans that are not KeyableBean are
      // always checked.
      checkBean = !((KeyableBean) bean).getID().isTemporary();
    }
    if (!obj.isPermitted() && checkBean) {
      PermissionKey permission = PLDependencies.getPermissionCache().getPermissionKey(bean.getIntrinsicType(),
          EDIT);
      // A null key means no edit permission is configured for the type, so nothing is asserted but
      // the counter is still raised.
      if (permission != null) {
        User user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(
            DisplayKey.get("Java.Permission.NoUserDefined"), permission) : null);
        InternalMethods.asUserInternal(user).assertPermission(bean, permission);
      }
    }
    obj.increment();
  }

  /**
   * Unlike edit and delete, assign has no exemption for temporary IDs.
   */
  public static void setAndCheckAssign(Bean bean) {
    PermCheckObject obj = getCheckObject();
    if (!obj.isPermitted()) {
      PermissionKey permission = PLDependencies.getPermissionCache().getPermissionKey(bean.getIntrinsicType(),
          ASSIGN);
      if (permission != null) {
        User user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(
            DisplayKey.get("Java.Permission.NoUserDefined"), permission) : null);
        InternalMethods.asUserInternal(user).assertPermission(bean, permission);
      }
    }
    obj.increment();
  }

  public static void setAndCheckCreate(IEntityType type) {
    PermCheckObject obj = getCheckObject();
    if (!obj.isPermitted()) {
      // Create looks up the key by the type's relative name, since there is no bean instance yet.
      PermissionKey permission = PLDependencies.getPermissionCache().getPermissionKey(type.getRelativeName(),
          CREATE);
      if (permission != null) {
        User user = getUser();

        Throw.unless(user == null ? new InsufficientPermissionException(
            DisplayKey.get("Java.Permission.NoUserDefined"), permission) : null);
        // Static keys are asserted without an object; other keys are asserted against the entity
        // type.
        if (permission instanceof StaticPermissionKey) {
          InternalMethods.asUserInternal(user).assertPermission((StaticPermissionKey) permission);
        } else {
          InternalMethods.asUserInternal(user).assertPermission(type, permission);
        }
      }
    }
    obj.increment();
  }

  public static void setAndCheckDelete(Bean bean) {
    PermCheckObject obj = getCheckObject();
    boolean checkBean = true;
    if (bean instanceof KeyableBean) {
      // Same temporary-ID exemption as setAndCheckEdit.
      checkBean = !((KeyableBean) bean).getID().isTemporary();
    }
    if (!obj.isPermitted() && checkBean) {
      PermissionKey permission = PLDependencies.getPermissionCache().getPermissionKey(bean.getIntrinsicType(),
          DELETE);
      if (permission != null) {
        User user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(
            DisplayKey.get("Java.Permission.NoUserDefined"), permission) : null);
        InternalMethods.asUserInternal(user).assertPermission(bean, permission);
      }
    }
    obj.increment();
  }

  /**
   * Must pair with an earlier increment. For example, set, clear, clear throws on the second
   * clear.
   */
  public static void clear() {
    getCheckObject().decrement();
  }

  public static boolean isPermitted() {
    PermCheckObject obj = getCheckObject();
    return obj.isPermitted();
  }

  /**
   * Replaces the thread's counter with a fresh one at zero, dropping any depth left by unmatched
   * set calls.
   */
  public static void reset() {
    _check.set(new PermCheckObject());
  }

  private static User getUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  private static PermCheckObject getCheckObject() {
    PermCheckObject obj = _check.get();
    if (obj == null) {
      obj = new PermCheckObject();
      _check.set(obj);
    }
    return obj;
  }

  private static class PermCheckObject {
    
    /**
     * Nesting depth; any value above zero counts as permitted.
     */
    int value = 0;

    private void increment() {
      value++;
    }

    private void decrement() {
      if (value < 1) {
        throw new IllegalStateException("Cannot decrement the permission check object when the " +
            "value is already 0");
      }
      value--;
    }

    private boolean isPermitted() {
      return value > 0;
    }
  }
}
