/*
 * Extends WorkflowLogEntry with internal accessors for a text log entry: read and write access to
 * argument, description, display key and summary. It also adds setters for sort order and log
 * date.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowTextLog entity, reached through WorkflowTextLogInternalAccess.
 */
public interface WorkflowTextLogInternal extends BeanInternal, WorkflowLogEntry {
  Integer getArgument();
  String getDescription();
  String getDisplayKey();
  String getSummary();
  /**
   * Sort order is a boxed Integer, so it can be set to null.
   */
  void setSortOrder(Integer value);
  void setArgument(Integer value);
  void setDescription(String value);
  void setDisplayKey(String value);
  void setLogDate(java.util.Date value);
  void setSummary(String value);
}
