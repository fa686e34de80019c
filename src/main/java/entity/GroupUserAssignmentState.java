/*
 * Declares per-user assignment state held under a group's assignment state. It carries activity
 * and review load counters that can be read and set, and the user's key.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupUserAssignmentState entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupUserAssignmentState extends Editable {
  EntityTypeReference<GroupUserAssignmentState> TYPE = new EntityIntrinsicTypeReference<GroupUserAssignmentState>("entity.GroupUserAssignmentState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  /**
   * User is registered as a column property rather than a link, so the user is held as a raw Key
   * through getUserID and setUserID rather than as a User object.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "User");

  /**
   * Loads are boxed Integers and may be null; unboxing them without a check would throw.
   */
  Integer getActivityLoad();

  GroupAssignmentState getGroup();

  GroupAssignmentState getGroupAssignmentState();

  void setActivityLoad(Integer value);

  void setGroup(GroupAssignmentState value);

  Integer getReviewLoad();

  void setReviewLoad(Integer value);

  void setUserID(gw.pl.persistence.core.Key value);

  gw.pl.persistence.core.Key getUserID();
}
