package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.security.Role;

/**
 * Maps a User to a Role.  A user could potentially have multiple roles and a role could occur in multiple UserRole
 * records.
 */
public abstract class UserRoleStub extends AbstractVersionableBeanProxy implements UserRoleStubI {

  /**
   * The ID of the load command that created this record.
   */
  @Override
  public Integer getLoadCommandID() {
    // Boxed Integer, so the value can be null; unboxing it then throws NullPointerException.
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  /**
   * The ID of the load command that created this record.
   */
  public void setLoadCommandID(Integer value) {
    // Not declared in UserRoleStubI, which has only the getter, so this setter is reachable only
    // through UserRoleStub or a subclass.
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }


  /**
   * The ID property corresponding to the role property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public Key getRoleID() {
    // Returns the Role link's key from ROLE_PROP without the true flag. getRole reads the same
    // entry as a bean.
    return (Key)getFieldValue(ROLE_PROP.get());
  }
  /**
   * The ID property corresponding to the role property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public void setRoleID(Key value) {
    // Sets the Role link by key, without the true flag used by setRole. Both setters write the
    // same ROLE_PROP.
    setFieldValue(ROLE_PROP.get(), value);
  }

  /**
   * The role assigned to the user.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  @Override
  public Role getRole() {
    // Bean form of ROLE_PROP; the true flag and the Role cast distinguish it from getRoleID.
    return (Role)getFieldValue(ROLE_PROP.get(), true);
  }
  /**
   * The role assigned to the user.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  @Override
  public void setRole(Role value) {
    // Writes ROLE_PROP from a bean, so getRoleID then returns that bean's key.
    setFieldValue(ROLE_PROP.get(), value, true);
  }

  /**
   * The role assigned to the user.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  @Override
  public void mergeImportedRole(Role destValue) {
    // Merges into ROLE_PROP, the link shared with getRoleID, setRoleID and the bean accessors.
    mergeForeignKeyBean(ROLE_PROP.get(), destValue);
  }

  /**
   * The ID property corresponding to the user property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   */
  @Override
  public Key getUserID() {
    // Unlike Role, the User link has no setRoleID-style counterpart here; it is written only
    // through setUser.
    return (Key)getFieldValue(USER_PROP.get());
  }

  /**
   * The user holding the role.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   *
   * @return The associated user, or the proxy to it if the destination is a
   *         remote bundle.
   */
  @Override
  public UserBase getUser() {
    // Same USER_PROP entry as getUserID, read with the true flag and cast to UserBase.
    return (UserBase)getFieldValue(USER_PROP.get(), true);
  }
  /**
   * The user holding the role.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   */
  @Override
  public void setUser(UserBase value) {
    // Writes USER_PROP, changing what both getUserID and getUser return.
    setFieldValue(USER_PROP.get(), value, true);
  }

  /**
   * The user holding the role.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  @Override
  public void mergeImportedUser(UserBase destValue) {
    // Merges into USER_PROP, the link used by every User accessor in this stub.
    mergeForeignKeyBean(USER_PROP.get(), destValue);
  }

}
