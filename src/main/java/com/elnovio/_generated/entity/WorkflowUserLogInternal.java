/*
 * Extends WorkflowLogEntry with internal accessors for a user log entry: argument and user, plus
 * setters for sort order, display key and log date.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowUserLog entity, reached through WorkflowUserLogInternalAccess.
 */
public interface WorkflowUserLogInternal extends BeanInternal, WorkflowLogEntry {
  Integer getArgument();
  /**
   * The lowercase getuser and setuser are the names to call.
   */
  User getuser();
  void setSortOrder(Integer value);
  void setArgument(Integer value);
  void setDisplayKey(String value);
  void setLogDate(java.util.Date value);
  void setuser(User value);
}
