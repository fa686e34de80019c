/*
 * Exposes internal read access to workflow search filters: states, handler, step, type, process
 * version, checkout flag, and the start and update date ranges. These sit alongside the public and
 * internal method interfaces that it extends.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the WorkflowSearchCriteria entity, reached through WorkflowSearchCriteriaInternalAccess.
 */
public interface WorkflowSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods, com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaInternalMethods {
  typekey.WorkflowActiveState getActiveState();
  String getCurrentStep();
  typekey.WorkflowHandler getHandler();
  Integer getProcessVersion();
  /**
   * Only the start-date bounds of the two date ranges have setters in this interface.
   */
  java.util.Date getStartDateFrom();
  java.util.Date getStartDateTo();
  typekey.WorkflowState getState();
  java.util.Date getUpdateDateFrom();
  java.util.Date getUpdateDateTo();
  typekey.Workflow getWorkflowtype();
  Boolean isCheckedOut();
  /**
   * Accepts Object while getProcessVersion returns Integer; the interface itself does not
   * constrain what is passed.
   */
  void setProcessVersion(Object value);
  void setStartDateFrom(java.util.Date value);
  void setStartDateTo(java.util.Date value);
  gw.pl.persistence.core.Key getParentID();
}
