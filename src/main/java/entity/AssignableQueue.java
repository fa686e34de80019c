/*
 * Declares a named queue that is tied to a Group and extends Retireable; it is the type that
 * Assignable.getAssignedQueue returns. The group can be read as an entity or as a key.
 * SubGroupVisible has a cached column reference but no accessor declared here, so callers can
 * reach it only through SUBGROUPVISIBLE_PROP.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AssignableQueue entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AssignableQueue extends Retireable, com.elnovio.pl.domain.assignment.AssignableQueuePublicMethods {
  EntityTypeReference<AssignableQueue> TYPE = new EntityIntrinsicTypeReference<AssignableQueue>("entity.AssignableQueue");
  /**
   * Group is cached as a link property, while Name and SubGroupVisible are plain columns.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SUBGROUPVISIBLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SubGroupVisible");

  Group getGroup();

  String getName();

  gw.pl.persistence.core.Key getGroupID();
}
