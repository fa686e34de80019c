/*
 * Declares the internal face of Activity. It has getters and setters for the activity's pattern,
 * assignment, closing, status, type, template, workflow and flag fields, ID accessors that return
 * persistence keys, and queue assignment that declares two failure exceptions. It joins the
 * assignable, retireable and validatable internals with the activity's public and internal method
 * sets.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Activity entity, reached through ActivityInternalAccess.
 */
public interface ActivityInternal extends BeanInternal, Assignable, AssignableInternal, Retireable, Validatable, ValidatableInternal, com.elnovio.pl.domain.activity.ActivityPublicMethods, com.elnovio.pl.domain.activity.impl.ActivityInternalMethods {
  ActivityPattern getActivityPattern();
  typekey.AssignmentStatus getAssignmentStatus();
  java.util.Date getCloseDate();
  User getCloseUser();
  String getDocumentTemplate();
  String getEmailTemplate();
  java.util.Date getLastViewedDate();
  String getLogicalName();
  typekey.ActivityStatus getStatus();
  java.util.Date getTargetDate();
  typekey.ActivityType getType();
  typekey.ValidationLevel getValidationLevel();
  Workflow getWorkflow();
  boolean isExternallyOwned();
  boolean isMandatory();
  boolean isRecurring();
  /**
   * Takes a boxed Boolean, as setEscalated does, unlike setMandatory and setRecurring, so a caller
   * can pass null.
   */
  void setApproved(Boolean value);
  void setCloseDate(java.util.Date value);
  void setCloseUser(User value);
  void setEscalated(Boolean value);
  void setEscalationDate(java.util.Date value);
  void setLastViewedDate(java.util.Date value);
  void setStatus(typekey.ActivityStatus value);
  void setSubject(String value);
  void setTargetDate(java.util.Date value);
  void setType(typekey.ActivityType value);
  void setValidationLevel(typekey.ValidationLevel value);
  void setActivityClass(typekey.ActivityClass value);
  void setCommand(String value);
  void setDescription(String value);
  void setDocumentTemplate(String value);
  void setEmailTemplate(String value);
  void setLogicalName(String value);
  void setMandatory(boolean value);
  void setPriority(typekey.Priority value);
  void setRecurring(boolean value);
  void setWorkflow(Workflow value);
  /**
   * These return keys rather than loaded entities, so callers can compare IDs, as isAssignedToUser
   * does with its key argument.
   */
  gw.pl.persistence.core.Key getAssignedQueueID();
  gw.pl.persistence.core.Key getAssignedUserID();
  gw.pl.persistence.core.Key getWorkflowID();
  /**
   * Declares NoAssignmentFoundException and IllegalAssignmentException, so callers see both
   * assignment failures in the signature.
   */
  void assignToQueueInternal(AssignableQueue value) throws com.elnovio.pl.system.exception.NoAssignmentFoundException,com.elnovio.pl.system.exception.IllegalAssignmentException;
  boolean isAssignedToUser(gw.pl.persistence.core.Key value);
  void setActivityPattern(ActivityPattern value);
}
