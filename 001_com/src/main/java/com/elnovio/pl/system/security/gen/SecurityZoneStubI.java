package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.security.SecurityZone;

import gw.entity.EntityName;

/**
 * A security zone: a named collection of groups.
 */
@EntityName(name="entity.SecurityZone")
@SuppressWarnings({"UnusedDeclaration"})
public interface SecurityZoneStubI extends EditableRetireableBean {
  // Every property entry below is keyed by this TYPE plus a property name string naming a property
  // of entity.SecurityZone.
  public final static EntityIntrinsicTypeReference<SecurityZone> TYPE = new EntityIntrinsicTypeReference<SecurityZone>("entity.SecurityZone");
  // BEANVERSION_PROP and ID_PROP have no accessors declared in this interface.
  public final static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  // The create and update user/time entries likewise have no accessors declared here.
  public final static ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public final static LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public final static ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  // The single array entry behind getGroups, addToGroups and both removeFromGroups overloads; its
  // elements are GroupBase.
  public final static ArrayPropertyInfoCache GROUPS_PROP = new ArrayPropertyInfoCache(TYPE, "Groups");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  // Name and Description are plain column entries, read and written as String.
  public final static ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  public final static ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public final static LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");

  /**
   * A long description of the SecurityZone
   */
  public String getDescription();
  /**
   * A long description of the SecurityZone
   */
  public void setDescription(String value);

  /**
   * The human readable name of the SecurityZone
   */
  public String getName();
  /**
   * The human readable name of the SecurityZone
   */
  public void setName(String value);

  /**
   * The set of Groups that belong to this zone.
   */
  public GroupBase[] getGroups();

  /**
   * Add an array member to groups.
   */
  public void addToGroups(GroupBase element);

  /**
   * Removes the specified element from groups.
   * <p/>
   *
   * @param elementID The ID of the element to remove
   */
  public void removeFromGroups(Key elementID);

  /**
   * Removes the specified element from groups.
   * <p/>
   *
   * @param element   The element to remove
   */
  public void removeFromGroups(GroupBase element);

}
