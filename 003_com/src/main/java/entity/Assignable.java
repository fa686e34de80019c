package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Assignable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Assignable extends KeyableBean, com.elnovio.pl.domain.assignment.AssignablePublicMethods {
  EntityTypeReference<Assignable> TYPE = new EntityIntrinsicTypeReference<Assignable>("entity.Assignable");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ASSIGNEDBYUSER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("AssignedByUser");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ASSIGNEDGROUP_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("AssignedGroup");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDQUEUE_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedQueue");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ASSIGNEDUSER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("AssignedUser");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ASSIGNMENTSTATUS_DYNPROP = new com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo("AssignmentStatus");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREVIOUSGROUP_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("PreviousGroup");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PREVIOUSQUEUE_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("PreviousQueue");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREVIOUSUSER_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("PreviousUser");

  com.elnovio.pl.domain.community.UserBase getAssignedByUser();

  gw.pl.persistence.core.Key getAssignedByUserID();

  com.elnovio.pl.domain.community.GroupBase getAssignedGroup();

  gw.pl.persistence.core.Key getAssignedGroupID();

  AssignableQueue getAssignedQueue();

  gw.pl.persistence.core.Key getAssignedQueueID();

  com.elnovio.pl.domain.community.UserBase getAssignedUser();

  gw.pl.persistence.core.Key getAssignedUserID();

  java.util.Date getAssignmentDate();

  typekey.AssignmentStatus getAssignmentStatus();

  java.util.Date getCloseDate();

  com.elnovio.pl.domain.community.GroupBase getPreviousGroup();

  gw.pl.persistence.core.Key getPreviousGroupID();

  AssignableQueue getPreviousQueue();

  gw.pl.persistence.core.Key getPreviousQueueID();

  com.elnovio.pl.domain.community.UserBase getPreviousUser();

  gw.pl.persistence.core.Key getPreviousUserID();

  void setAssignedByUser(com.elnovio.pl.domain.community.UserBase value);

  void setAssignedByUserID(gw.pl.persistence.core.Key value);

  void setAssignedGroupID(gw.pl.persistence.core.Key value);

  void setAssignedQueueID(gw.pl.persistence.core.Key value);

  void setAssignedUserID(gw.pl.persistence.core.Key value);

  void setAssignmentDate(java.util.Date value);

  void setAssignmentStatus(typekey.AssignmentStatus value);

  void setCloseDate(java.util.Date value);

  void setPreviousGroup(com.elnovio.pl.domain.community.GroupBase value);

  void setPreviousGroupID(gw.pl.persistence.core.Key value);

  void setPreviousQueue(AssignableQueue value);

  void setPreviousQueueID(gw.pl.persistence.core.Key value);

  void setPreviousUser(com.elnovio.pl.domain.community.UserBase value);

  void setPreviousUserID(gw.pl.persistence.core.Key value);
}
