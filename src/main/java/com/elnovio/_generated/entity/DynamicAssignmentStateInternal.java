/*
 * Declares internal accessors for a dynamic assignment state: setters for a fingerprint and a
 * group-only flag, plus getter and setter pairs for the last activity group, last activity user
 * and last review user IDs.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DynamicAssignmentState entity, reached through DynamicAssignmentStateInternalAccess.
 */
public interface DynamicAssignmentStateInternal extends BeanInternal, Editable {
  void setFingerprint(String value);
  /**
   * The flag is a primitive boolean, so it cannot be set to null.
   */
  void setGroupOnly(boolean value);
  /**
   * These IDs are gw.pl.persistence.core.Key values rather than entity references, so reading one
   * yields a key, not the group or user itself.
   */
  gw.pl.persistence.core.Key getLastActivityGrpID();
  gw.pl.persistence.core.Key getLastActivityUserID();
  gw.pl.persistence.core.Key getLastReviewUserID();
  void setLastActivityGrpID(gw.pl.persistence.core.Key value);
  void setLastActivityUserID(gw.pl.persistence.core.Key value);
  void setLastReviewUserID(gw.pl.persistence.core.Key value);
}
