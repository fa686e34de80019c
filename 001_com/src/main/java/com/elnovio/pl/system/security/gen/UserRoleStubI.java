package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.UserRole;

import gw.entity.EntityName;

/**
 * Maps a User to a Role.  A user could potentially have multiple roles and a role could occur in multiple UserRole
 * records.
 */
@EntityName(name="entity.UserRole")
@SuppressWarnings({"UnusedDeclaration"})
public interface UserRoleStubI extends VersionableBean {
  // Every property entry below is keyed by this TYPE plus a property name string naming a property
  // of entity.UserRole.
  public final static EntityIntrinsicTypeReference<UserRole> TYPE = new EntityIntrinsicTypeReference<UserRole>("entity.UserRole");
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  // LoadCommandID is a plain column; this interface exposes only its getter.
  public final static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  // Role and User are both links. Role can be set by key or by bean, while User can be set only by
  // bean.
  public final static LinkPropertyInfoCache ROLE_PROP = new LinkPropertyInfoCache(TYPE, "Role");
  public final static LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");

  /**
   * The ID of the load command that created this record.
   */
  public Integer getLoadCommandID();

  /**
   * The ID property corresponding to the role property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  public Key getRoleID();

  /**
   * The ID property corresponding to the role property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   */
  public void setRoleID(Key value);

  /**
   * The role assigned to the user.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @return The associated Role, or the proxy to it if the destination is a
   *         remote bundle.
   */
  public Role getRole();
  // Declared alongside setRoleID, so the Role link can be written by bean or by key; both target
  // ROLE_PROP.
  public void setRole(Role value);

  /**
   * The role assigned to the user.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.system.security.Role}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  public void mergeImportedRole(Role destValue);

  /**
   * The ID property corresponding to the user property.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   */
  public Key getUserID();

  /**
   * The user holding the role.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   *
   * @return The associated user, or the proxy to it if the destination is a
   *         remote bundle.
   */
  public UserBase getUser();
  // There is no setUserID counterpart, so through this interface the User link is set only from a
  // UserBase bean.
  public void setUser(UserBase value);

  /**
   * The user holding the role.
   * <p/>
   * This is a foreign key link to {@link com.elnovio.pl.domain.community.UserBase}.
   *
   * @param destValue The merged version of the bean in a remote bundle.
   */
  public void mergeImportedUser(UserBase destValue);

}
