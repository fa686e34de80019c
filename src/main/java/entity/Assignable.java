/*
 * Declares the assignment state of an entity that can be given to a group, a queue and a user. It
 * covers the current assignees, the previous ones, who made the assignment, when it was made, and
 * its status. Current assignees can be read as entities or as raw keys through the ID getters. The
 * previous holders and the assigning user are exposed only as keys. The only setters here are for
 * the assigning user's key, the date and the status; no setter for any assignee is declared.
 */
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
  /**
   * These dynamic references are built from column or typekey names alone, rather than from TYPE
   * as the cached property references in the other entities are.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDBYUSER_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedByUserID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PREVIOUSGROUP_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("PreviousGroupID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PREVIOUSQUEUE_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("PreviousQueueID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PREVIOUSUSER_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("PreviousUserID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDGROUP_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedGroupID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDQUEUE_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedQueueID");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDUSER_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedUserID");
  /**
   * Status is the one typekey-valued dynamic property; the other seven are links named by their ID
   * columns.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ASSIGNMENTSTATUS_DYNPROP = new com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo("AssignmentStatus");

  Group getAssignedGroup();

  AssignableQueue getAssignedQueue();

  User getAssignedUser();

  java.util.Date getAssignmentDate();

  typekey.AssignmentStatus getAssignmentStatus();

  /**
   * The assigning user is set by key rather than by entity, matching getAssignedByUserID below.
   */
  void setAssignedByUserID(gw.pl.persistence.core.Key value);

  void setAssignmentDate(java.util.Date value);

  void setAssignmentStatus(typekey.AssignmentStatus value);

  gw.pl.persistence.core.Key getAssignedByUserID();

  gw.pl.persistence.core.Key getAssignedGroupID();

  gw.pl.persistence.core.Key getAssignedQueueID();

  gw.pl.persistence.core.Key getAssignedUserID();

  /**
   * The previous group, queue and user can be read only as keys; no entity getter or setter for
   * them is declared.
   */
  gw.pl.persistence.core.Key getPreviousGroupID();

  gw.pl.persistence.core.Key getPreviousQueueID();

  gw.pl.persistence.core.Key getPreviousUserID();
}
