package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

/**
 * Generated interface of the AssignableQueue entity.
 */
@EntityName(name="entity.AssignableQueue")
public interface AssignableQueueStubI  extends EditableRetireableBean {

  /** Strong-typed reference to the intrinsic type */
  public static final EntityIntrinsicTypeReference<AssignableQueue> TYPE = new EntityIntrinsicTypeReference<AssignableQueue>("entity.AssignableQueue");

  /** Strong-typed reference to the bean version field/column.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  /** Strong-typed reference to the create time field/column.
   */
  public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");

  /** Strong-typed reference to the create user link.
   */
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");

  /** Strong-typed reference to the description field/column.
   */
  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");

  /** Strong-typed reference to the group link.
   */
  public static final LinkPropertyInfoCache GROUP_PROP = new LinkPropertyInfoCache(TYPE, "Group");

  /** Strong-typed reference to the id field.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /** Strong-typed reference to the load command ID field/column.
   */
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");

  /** Strong-typed reference to the locking column field/column.
   */
  public static final ColumnPropertyInfoCache LOCKINGCOLUMN_PROP = new ColumnPropertyInfoCache(TYPE, "LockingColumn");

  /** Strong-typed reference to the name field/column.
   */
  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  /** Strong-typed reference to the sub group visible field/column.
   */
  public static final ColumnPropertyInfoCache SUBGROUPVISIBLE_PROP = new ColumnPropertyInfoCache(TYPE, "SubGroupVisible");

  /** Strong-typed reference to the update time field/column.
   */
  public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");

  /** Strong-typed reference to the update user link.
   */
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");


  /**
   * Gets the Description field
   *
   */
  public String getDescription();


  /**
   * Sets the Description field
   *
   */
  public void setDescription(String value);


    /**
     * Gets the key of the Group foreign key link
     */
  public Key getGroupID();

  /**
   * Gets the Group foreign key link
   *
   */
  public GroupBase getGroup();


  /**
   * Sets the Group foreign key link
   *
   */
  public void setGroup(GroupBase value);

  /**
   * Merges given bean into the "Group" slot.
   *
   */
  public void mergeImportedGroup(GroupBase value);


  /**
   * Gets the LoadCommandID field
   *
   */
  public Integer getLoadCommandID();


  /**
   * Gets the LockingColumn field
   *
   */
  public Integer getLockingColumn();


  /**
   * Sets the LockingColumn field
   *
   */
  public void setLockingColumn(Integer value);


  /**
   * Gets the Name field
   *
   */
  public String getName();


  /**
   * Sets the Name field
   *
   */
  public void setName(String value);


  /**
   * Gets the SubGroupVisible field
   *
   */
  public Boolean isSubGroupVisible();


  /**
   * Sets the SubGroupVisible field
   *
   */
  public void setSubGroupVisible(Boolean value);
}
