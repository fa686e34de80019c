/*
 * Declares the validation operations an entity exposes to domain code: reading its validation
 * result and recording rejections. The six reject methods cover three targets (the whole bean, one
 * of its fields, or a field on a related bean), each with and without a flow step id. Every reject
 * method takes an error level and reason plus a warning level and reason. The constant is a
 * dynamic link property reference named validationresults.
 */
package com.elnovio.pl.domain.validation;

import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

import gw.api.validation.ValidationResult;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import typekey.ValidationLevel;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ValidatablePublicMethods
{
  /**
   * The hiding warning is suppressed on this constant, which other interfaces reach as
   * ValidatablePublicMethods.VALIDATION_RESULTS_DYNPROP.
   */
  @SuppressWarnings("hiding")
  public static final DynamicEntityPropertyInfoReference<ILinkPropertyInfo> VALIDATION_RESULTS_DYNPROP = new LinkDynPropertyInfo("validationresults");

  public ValidationResult getValidationResult();

  /**
   * Reject methods differ only in which of related bean, field path and flow step id they supply.
   */
  public void reject(ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason);
  public void rejectSubField(KeyableBean relatedBean, String relativeFieldPath, ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason);
  public void rejectField(String relativeFieldPath, ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason);

  public void rejectWithFlowStep(ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason, String flowStepId);
  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String relativeFieldPath, ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason, String flowStepId);
  public void rejectFieldWithFlowStep(String relativeFieldPath, ValidationLevel errorLevel, String errorReason, ValidationLevel warningLevel, String warningReason, String flowStepId);
}
