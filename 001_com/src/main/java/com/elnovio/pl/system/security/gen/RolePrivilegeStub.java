package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * The effective privileges assigned to a role.  The permission for the role in this record apply to the specified
 * system object.
 */
public abstract class RolePrivilegeStub extends AbstractVersionableBeanProxy implements RolePrivilegeStubI {
  /**
   * The system permission granted to the role.
   * <p/>
   * This is a column in the database.
   */
  @Override
  public SystemPermissionType getPermission() {
    // The cast relies on Permission being a typekey property, as PERMISSION_PROP declares, so a
    // stored value of another type throws ClassCastException.
    return (SystemPermissionType)getFieldValueForCodegen(PERMISSION_PROP.get());
  }
  /**
   * The system permission granted to the role.
   * <p/>
   * This is a column in the database.
   */
  @Override
  public void setPermission(SystemPermissionType value) {
    setFieldValueForCodegen(PERMISSION_PROP.get(), value);
  }


  /**
   * The ID of the Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public Key getRoleID() {
    // This reads the same ROLE_PROP entry as getRole, but without the true flag, and casts to Key.
    // It yields the link's key rather than the Role bean.
    return (Key)getFieldValue(ROLE_PROP.get());
  }
  /**
   * The Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  @Override
  public Role getRole() {
    // Passing true and casting to Role is what separates this from getRoleID on the same link.
    return (Role)getFieldValue(ROLE_PROP.get(), true);
  }
  /**
   * The Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public void setRole(Role value) {
    // Writes ROLE_PROP, so both getRoleID and getRole see the new value.
    setFieldValue(ROLE_PROP.get(), value, true);
  }

  /**
   * The Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  @Override
  public void mergeImportedRole(Role destValue) {
    // Merges into the same ROLE_PROP link that getRole and setRole use.
    mergeForeignKeyBean(ROLE_PROP.get(), destValue);
  }

}
