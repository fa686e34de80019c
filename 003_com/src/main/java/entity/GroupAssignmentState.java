package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupAssignmentState entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupAssignmentState extends Retireable {
  EntityTypeReference<GroupAssignmentState> TYPE = new EntityIntrinsicTypeReference<GroupAssignmentState>("entity.GroupAssignmentState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "GroupType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INCLUDESUBGROUPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeSubGroups");

  void addToUsers(GroupUserAssignmentState value);

  Integer getActivityLoad();

  Group getGroup();

  GroupUserAssignmentState[] getUsers();

  Boolean isIncludeSubGroups();

  void removeFromUsers(GroupUserAssignmentState value);

  void setActivityLoad(Integer value);

  void setGroup(Group value);

  void setIncludeSubGroups(Boolean value);

  gw.pl.persistence.core.Key getLastActivityGrpID();

  gw.pl.persistence.core.Key getLastActivityUserID();

  gw.pl.persistence.core.Key getLastReviewGrpID();

  gw.pl.persistence.core.Key getLastReviewUserID();

  Integer getReviewLoad();

  void setLastActivityGrpID(gw.pl.persistence.core.Key value);

  void setLastActivityUserID(gw.pl.persistence.core.Key value);

  void setLastReviewGrpID(gw.pl.persistence.core.Key value);

  void setLastReviewUserID(gw.pl.persistence.core.Key value);

  void setReviewLoad(Integer value);
}
