package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.EntityName;

/**
 * The effective privileges assigned to a role.  The permission for the role in this record apply to the specified
 * system object.
 */
@EntityName(name="entity.RolePrivilege")
@SuppressWarnings({"UnusedDeclaration"})
public interface RolePrivilegeStubI extends VersionableBean {
  // Every property entry below is keyed by this TYPE plus a property name string. The entity name
  // repeats the one in @EntityName.
  public final static EntityIntrinsicTypeReference<RolePrivilege> TYPE = new EntityIntrinsicTypeReference<RolePrivilege>("entity.RolePrivilege");
  // BEANVERSION_PROP and ID_PROP have no accessors declared in this interface.
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  // A typekey entry, which is why the stub casts the Permission value to SystemPermissionType.
  public final static TypekeyPropertyInfoCache PERMISSION_PROP = new TypekeyPropertyInfoCache(TYPE, "Permission");
  // One link entry serves getRoleID, getRole, setRole and mergeImportedRole.
  public final static LinkPropertyInfoCache ROLE_PROP = new LinkPropertyInfoCache(TYPE, "Role");

  /**
   * The system permission granted to the role.
   * <p/>
   * This is a column in the database.
   */
  public SystemPermissionType getPermission();
  /**
   * The system permission granted to the role.
   * <p/>
   * This is a column in the database.
   */
  public void setPermission(SystemPermissionType value);

  /**
   * The ID of the Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  public Key getRoleID();

  /**
   * The Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  public Role getRole();
  // No setRoleID is declared here, so callers of this interface change the link only by passing a
  // Role bean.
  public void setRole(Role value);

  /**
   * The Role for which this privilege applies.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  public void mergeImportedRole(Role destValue);

}
