package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RoleReportPrivilege;
import com.elnovio.pl.system.security.tl.RoleType;

import gw.entity.EntityName;

/**
 * The properties and preferences for a Role.
 */
@EntityName(name="entity.Role")
@SuppressWarnings({"UnusedDeclaration"})
public interface RoleStubI extends EditableRetireableBean, EventAwareBean, IDecentralizedAdminEntity {
  // Every property entry below is keyed by this TYPE plus a property name string that must name a
  // property of entity.Role.
  public final static EntityIntrinsicTypeReference<Role> TYPE = new EntityIntrinsicTypeReference<Role>("entity.Role");
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  // CarrierInternalRole is a plain column entry; the stub casts its value to Boolean.
  public final static ColumnPropertyInfoCache CARRIERINTERNALROLE_PROP = new ColumnPropertyInfoCache(TYPE, "CarrierInternalRole");
  // The create and update user/time entries have no accessors declared in this interface.
  public final static ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public final static LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public final static ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public final static ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  // The two array entries back getPrivileges and getReportPrivileges and their add and remove
  // methods. Both remove overloads use the same entry.
  public final static ArrayPropertyInfoCache PRIVILEGES_PROP = new ArrayPropertyInfoCache(TYPE, "Privileges");
  public final static ArrayPropertyInfoCache REPORTPRIVILEGES_PROP = new ArrayPropertyInfoCache(TYPE, "ReportPrivileges");
  // A typekey entry, matching the RoleType cast in the stub.
  public final static TypekeyPropertyInfoCache ROLETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "RoleType");
  public final static ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public final static LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");

  // Event names held as plain strings, in the form addEvent(String) accepts; callers using these
  // constants avoid mistyped literals.
  public static final String ROLEADDED_EVENT = "RoleAdded";
  public static final String ROLECHANGED_EVENT = "RoleChanged";
  public static final String ROLEREMOVED_EVENT = "RoleRemoved";

  /**
   * Indicates whether the role has carrier employee features.
   */
  public Boolean isCarrierInternalRole();
  /**
   * Indicates whether the role has carrier employee features.
   */
  public void setCarrierInternalRole(Boolean value);

  /**
   * A long description of the role
   */
  public String getDescription();
  /**
   * A long description of the role
   */
  public void setDescription(String value);

  /**
   * The human readable name of the Role.
   * <p/>
   * This is a column in the database.
   */
  public String getName();
  /**
   * The human readable name of the Role.
   * <p/>
   * This is a column in the database.
   */
  public void setName(String value);

  /**
   * The type of the role.
   */
  public RoleType getRoleType();
  /**
   * The type of the role.
   */
  public void setRoleType(RoleType value);

  /**
   * The RolePrivileges for which this Role defines the associated permission.
   */
  public RolePrivilege[] getPrivileges();

  /**
   * Add an array member to privileges.
   */
  public void addToPrivileges(RolePrivilege element);

  /**
   * Removes the specified element from privileges.
   * <p/>
   *
   * @param elementID The ID of the element to remove
   */
  public void removeFromPrivileges(Key elementID);

  /**
   * Removes the specified element from privileges.
   * <p/>
   *
   * @param element   The element to remove
   */
  public void removeFromPrivileges(RolePrivilege element);

  /**
   * The RoleReportPrivileges for which this Role defines the associated permission.
   */
  public RoleReportPrivilege[] getReportPrivileges();

  /**
   * Add an array member to reportPrivileges.
   */
  public void addToReportPrivileges(RoleReportPrivilege element);

  /**
   * Removes the specified element from reportPrivileges.
   * <p/>
   *
   * @param elementID The ID of the element to remove
   */
  public void removeFromReportPrivileges(Key elementID);

  /**
   * Removes the specified element from reportPrivileges.
   * <p/>
   *
   * @param element   The element to remove
   */
  public void removeFromReportPrivileges(RoleReportPrivilege element);

}
