/*
 * Entity contract that GroupAssignmentStateBaseStub implements: one static property-info cache for
 * each property of entity.GroupAssignmentState, plus the typed accessor signatures that read and
 * write them. Extending LastAssignedUserContainerBase brings in the last-activity and last-review
 * accessors, which the stub forwards to its delegate.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;

/**
 * Binds the interface to entity.GroupAssignmentState, the same name TYPE is built from.
 */
@gw.entity.EntityName(name = "entity.GroupAssignmentState")
public interface GroupAssignmentStateBaseStubI extends com.elnovio.pl.system.entity.EditableRetireableBean, LastAssignedUserContainerBase
{
  /**
   * Type reference that every cache below is built from. Each cache pairs it with one property
   * name, and the stub calls get() on a cache at each access.
   */
  public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupAssignmentStateBase> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupAssignmentStateBase>("entity.GroupAssignmentState");
  /**
   * The cache class follows the property kind: Column for plain values, Link for references to
   * another entity, Typekey for GroupType and Array for Users. The accessor shapes in the stub
   * match that kind; a link, for example, gets both key and bean methods.
   */
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ACTIVITYLOAD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ActivityLoad");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  public static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GroupType");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache INCLUDESUBGROUPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeSubGroups");
  
  /**
   * Link caches for the four last-assigned references; their accessors come from
   * LastAssignedUserContainerBase, not from methods declared in this interface.
   */
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LASTACTIVITYGRP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LastActivityGrp");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LASTACTIVITYUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LastActivityUser");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LASTREVIEWGRP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LastReviewGrp");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LASTREVIEWUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LastReviewUser");
  
  
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache LOCKINGCOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LockingColumn");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache REVIEWLOAD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReviewLoad");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  
  /**
   * Users is an array property whose elements are GroupUserAssignmentStateBase, the entity whose
   * own Group link is typed as GroupAssignmentStateBase.
   */
  public static final com.elnovio.commons.metadata.types.ArrayPropertyInfoCache USERS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Users");

    
  public java.lang.Integer getActivityLoad();

  public void setActivityLoad(java.lang.Integer value);

  /**
   * Group is exposed as a key through getGroupID and setGroupID, and as a bean through getGroup
   * and setGroup; the stub maps both pairs to GROUP_PROP.
   */
  public com.elnovio.commons.entity.Key getGroupID();
  
  public void setGroupID(com.elnovio.commons.entity.Key value);
  
  public com.elnovio.pl.domain.community.GroupBase getGroup();
  
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value);
  
  /**
   * Merge entry point for an imported Group bean, separate from setGroup; the stub sends it
   * through mergeForeignKeyBean.
   */
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value);

    
  public com.elnovio.pl.domain.community.tl.GroupType getGroupType();

  public void setGroupType(com.elnovio.pl.domain.community.tl.GroupType value);

    
  /**
   * Uses the is prefix even though it returns a java.lang.Boolean that can be null.
   */
  public java.lang.Boolean isIncludeSubGroups();

  public void setIncludeSubGroups(java.lang.Boolean value);

    
  public java.lang.Integer getLockingColumn();

  public void setLockingColumn(java.lang.Integer value);

    
  public java.lang.Integer getReviewLoad();

  public void setReviewLoad(java.lang.Integer value);

    
  /**
   * This interface has no setter for Users; the array changes only through addToUsers and the two
   * removeFromUsers overloads.
   */
  public com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase[] getUsers();
  
  public void addToUsers(com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase value);
  
  /**
   * Key-based removal; the stub loads the bean for this key from the bundle before it removes it.
   */
  public void removeFromUsers(com.elnovio.commons.entity.Key key);
  
  
  public void removeFromUsers(com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase value);

}
