package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.custom.GroupSearchCriterion;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * This entity extends only VersionableBean, not SubtypeBean, so it has no Subtype accessors.
 */
@EntityName(name = "entity.GroupSearchCriterion")
public interface GroupSearchCriterionStubI
    extends VersionableBean
{
  /**
   * TYPE must stay above the property caches, because interface fields initialize in textual
   * order.
   */
  EntityIntrinsicTypeReference<GroupSearchCriterion> TYPE
    = new EntityIntrinsicTypeReference<GroupSearchCriterion>("entity.GroupSearchCriterion");

  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  /**
   * AssignedToGroup is a link property, unlike the column properties. The AssignedToGroupID
   * methods share it with the AssignedToGroup methods and have no property of their own.
   */
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  // Properties cache for this type
  /**
   * Property info for property "AssignedToGroup"
   */
  LinkPropertyInfoCache ASSIGNEDTOGROUP_PROP = new LinkPropertyInfoCache(TYPE, "AssignedToGroup");

  /**
   * Property info for property "IncludeSubGroups"
   */
  ColumnPropertyInfoCache INCLUDESUBGROUPS_PROP = new ColumnPropertyInfoCache(TYPE, "IncludeSubGroups");

  /**
   * @return The value of the "AssignedToGroupID" property
   */
  public Key getAssignedToGroupID();

  /**
   * @param value New value for "AssignedToGroupID"
   */
  public void setAssignedToGroupID(
      Key value);

  /**
   * @return The value of the "AssignedToGroup" property
   */
  public GroupBase getAssignedToGroup();

  /**
   * @param value New value for "AssignedToGroup"
   */
  public void setAssignedToGroup(
      GroupBase value);

  /**
   * @return The value of the "IncludeSubGroups" property
   */
  public Boolean isIncludeSubGroups();

  /**
   * @param value New value for "IncludeSubGroups"
   */
  public void setIncludeSubGroups(
      Boolean value);
}
