package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ScopedThreadLocal;
import com.elnovio.util.Throw;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Used to ignore automatic permission checks during import operations, etc. This class should be considered private
 * to the core PL API/Persistence Layer and is not intended for public use.
 */
public class PermCheck {

  // Keys for permissions used
  private static final String EDIT = "edit";
  private static final String DELETE = "delete";
  private static final String CREATE = "create";
  private static final String ASSIGN = "assign";

  /**
   * Each thread keeps its own counter, so a bypass opened on one thread never skips checks on
   * another.
   */
  private static ScopedThreadLocal<PermCheckObject> _check = new ScopedThreadLocal<PermCheckObject>(
      ScopedThreadLocal.STATIC_SCOPE);

  /**
   * This method sets the permission check to be true. The interpretation of this is conditional on the
   * current state of the object. If the value is greater than 0, then the operation will be allowed.
   * <p/>
   * Every set operation will increment the current count by one. This must always be matched with a
   * {@link PermCheck#clear()} call in order to preserve the state
   */
  public static void set() {
    PermCheckObject obj = getCheckObject();
    // No check is made here; the counter goes up unconditionally, so callers use this to bypass
    // checks outright.
    obj.increment();
  }

  /**
   * Sets the permissions for the object to be permitted and perform a permission check. If the permission check
   * succeeds, then the object is incremeted. This allows nesting of permission checks. The clear method must be
   * called in order to balance the check.
   *
   * @param objectToBeChecked The object on which to perform the check
   * @param permission        The permission to check
   */
  public static void setAndCheck(Object objectToBeChecked, PermissionKeys.PermissionKey permission) {
    PermCheckObject obj = getCheckObject();
    // A count above zero means an outer call already checked or bypassed, so nested calls skip the
    // check. They still increment so each clear has a matching set.
    if (!obj.isPermitted()) {
      UserBase user = getUser();
      // With no current user the call fails as an insufficient permission instead of reaching
      // assertPermission with a null user.
      Throw.unless(user == null ? new InsufficientPermissionException(PLDisplayKeys.Java_Permission_NoUserDefined.localize(), permission) : null);
      user.assertPermission(objectToBeChecked, permission);
    }
    // Reached only if no assertion threw. A failed check leaves the count unchanged, so the caller
    // must not call clear for it.
    obj.increment();
  }

  /**
   * Sets the permissions for the object to be permitted and perform a save check. If the save check
   * succeeds, then the object is incremeted. This allows nesting of permission checks. The clear method must
   * be called in order to balance the check
   * @param bean the bean to check the edit permission
   * @param field the field of the bean to check the Edit permission
   */
  public static void setAndCheckEdit(Bean bean, IEntityPropertyInfo field) {
    PermCheckObject obj = getCheckObject();
    // A bean whose id is temporary is not checked for edit. Beans that are not KeyableBean are
    // always checked.
    boolean checkBean = true;
    if (bean instanceof KeyableBean) {
      checkBean = !((KeyableBean)bean).getId().isTemporary();      
    }
    if (!obj.isPermitted() && checkBean) {
      PermissionKeys.PermissionKey permission
              = PLDependencies.getApplicationPermissionKeys().getPermissionKey(bean.getIntrinsicType(), EDIT);
      // A type with no registered edit key needs no check for edit.
      if (permission != null) {
        UserBase user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(PLDisplayKeys.Java_Permission_NoUserDefined.localize(), permission) : null);
        user.assertPermission(bean, permission);
      }
    }
    obj.increment();
  }

  /**
   * Sets the permissions for the object to be permitted and perform an assign check. If the assign check
   * succeeds, then the object is incremeted. This allows nesting of permission checks. The clear method must
   * be called in order to balance the check
   * @param bean the bean to check the assign permission
   */
  public static void setAndCheckAssign(Bean  bean ) {
    PermCheckObject obj = getCheckObject();
    if (!obj.isPermitted()) {
      PermissionKeys.PermissionKey permission
              = PLDependencies.getApplicationPermissionKeys().getPermissionKey(bean.getIntrinsicType(), ASSIGN);
      if (permission != null) {
        UserBase user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(PLDisplayKeys.Java_Permission_NoUserDefined.localize(), permission) : null);
        user.assertPermission(bean, permission);
      }
    }
    obj.increment();
  }  
  

  /**
   * This is a special permission check method that does not require an instance of the bean to do the permission check. 
   * This method is for doing check object level permission check on a type.
   *
   * @param type the type of which is called to retrieve the bean type used in the permission check
   */
  public static void setAndCheckCreate(IType type) {
    PermCheckObject obj = getCheckObject();
    if (!obj.isPermitted()) {
      PermissionKeys.PermissionKey permission
              = PLDependencies.getApplicationPermissionKeys().getPermissionKey(type, CREATE);
      if (permission != null) {
        UserBase user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(PLDisplayKeys.Java_Permission_NoUserDefined.localize(), permission) : null);
        // Static keys are checked without an object; other keys are checked against the type,
        // because there is no instance yet.
        if (permission instanceof PermissionKeys.StaticPermissionKey) {
          user.assertPermission((PermissionKeys.StaticPermissionKey) permission);
        } else {
          user.assertPermission(type, permission);
        }
      }
    }
    obj.increment();
  }

  /**
   * Sets the permissions for the object to be permitted and perform a removal based check. If the removal check
   * succeeds, then the object is incremeted. This allows nesting of permission checks. The clear method must
   * be called in order to balance the check
   */
  public static void setAndCheckDelete(Bean bean) {
    PermCheckObject obj = getCheckObject();
    // Same rule as for edit: a bean with a temporary id skips the delete check.
    boolean checkBean = true;
    if (bean instanceof KeyableBean) {
      checkBean = !((KeyableBean)bean).getId().isTemporary();      
    }
    if (!obj.isPermitted() && checkBean) {
      PermissionKeys.PermissionKey permission
              = PLDependencies.getApplicationPermissionKeys().getPermissionKey(bean.getIntrinsicType(), DELETE);
      // A type with no registered delete key needs no check for delete.
      if (permission != null) {
        UserBase user = getUser();
        Throw.unless(user == null ? new InsufficientPermissionException(PLDisplayKeys.Java_Permission_NoUserDefined.localize(), permission) : null); 
        user.assertPermission(bean, permission);
      }
    }
    obj.increment();
  }

  /**
   * This method clears the permission check. This doesn't necessarily mean that the permission will
   * no longer be checked. The check is only removed if every {@link PermCheck#set()} has had a matching
   * {@link PermCheck#clear()} call.
   */
  public static void clear() {
    PermCheckObject obj = getCheckObject();
    // An unmatched clear throws IllegalStateException and leaves the count at zero.
    obj.decrement();
  }

  /**
   * Checks if permission checks are currently bypassed in the current thread.
   *
   * @return true if the operation is already permitted and no permission check is done.
   */
  public static boolean isPermitted() {
    PermCheckObject obj = getCheckObject();
    return obj.isPermitted();
  }

  /**
   * Resets this check object to the initial state where nothing is permitted and checks are done.
   */
  public static void reset() {
    // Drops any outstanding sets on this thread; later clear calls for them will throw.
    _check.set(new PermCheckObject());
  }

  /**
   * Gets the current user from persistence layer.
   *
   * @return the current user
   */
  private static UserBase getUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  /**
   * Lazily initializes permission check object  for the current thread.
   *
   * @return the permission check object of the current thread
   */
  private static PermCheckObject getCheckObject() {
    PermCheckObject obj = _check.get();
    // First use on a thread creates a counter at zero, so checks apply by default.
    if (obj == null) {
      obj = new PermCheckObject();
      _check.set(obj);
    }
    return obj;
  }

  /**
   * Used only by the thread that owns it through the thread-local, so the counter has no
   * synchronization.
   */
  private static class PermCheckObject {

    int value = 0;

    private void increment() {
      value++;
    }

    private void decrement() {
      if (value < 1) {
        throw new IllegalStateException("Cannot decrement the permission check object when the value is already 0");
      }
      value--;
    }

    private boolean isPermitted() {
      return value > 0;
    }
  }

}
