/*
 * Declares the internal view of a group's assignment state: the group, a collection of per-user
 * states, activity and review loads, and four keys for the last activity and review group and
 * user.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the GroupAssignmentState entity, reached through GroupAssignmentStateInternalAccess.
 */
public interface GroupAssignmentStateInternal extends BeanInternal, Retireable {
  /**
   * No setter for the whole Users array is declared; the collection changes only through
   * addToUsers and removeFromUsers, and getUsers returns it as an array.
   */
  void addToUsers(GroupUserAssignmentState value);
  Integer getActivityLoad();
  Group getGroup();
  GroupUserAssignmentState[] getUsers();
  /**
   * This returns a boxed Boolean, so any caller that unboxes it must first allow for null.
   */
  Boolean isIncludeSubGroups();
  void removeFromUsers(GroupUserAssignmentState value);
  void setActivityLoad(Integer value);
  void setGroup(Group value);
  void setIncludeSubGroups(Boolean value);
  /**
   * The four keys form two group and user pairs, activity and review, and each key has its own
   * getter and setter; they hold ids rather than entity references.
   */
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
