package com.elnovio.pl.system.entity.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.gen.ValidatableStub;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * The default implementation class for an bean that can be validated.
 *
 */
public class ValidatableImpl extends ValidatableStub implements Validatable {
  // Lazily created; transient, so it is not serialized with the bean.
  private transient ValidationResult _validationResult;

  /**
   * @see com.elnovio.pl.system.entity.aspect.AspectBase#AspectBase(BeanProxy)
   */
  public ValidatableImpl(Validatable validatable) {
    super(validatable);
  }

  /**
   * Validate this Bean.
   *
   * @return a ValidationResult object giving the result of validating this Bean.
   */
  public ValidationResult validate() {
    // Returns the manager's result directly. It neither reads nor replaces _validationResult.
    return PLDependencies.getValidationManager().validateBean(getOwner());
  }

  /**
   * Get the ValidationResult object.
   * @return the ValidationResult object.
   */
  public ValidationResult getValidationResult() {
    // Checked before the cached result is consulted, so a bean without a bundle throws on every
    // call, even after setValidationResult.
    if (getBundle() == null) {
      throw new IllegalStateException("Attempt to access bean of type \"" + getEntityIntrinsicType().getRelativeName() + "\" with a null bundle");
    }

    // Created once and then reused. After setValidationResult(null), the next call starts a new,
    // empty result.
    if (_validationResult == null) {
      _validationResult = new ValidationResult();
    }

    return _validationResult;
  }

  /**
   * Set the ValidationResult object.
   * @param validationResult the new ValidationResult object.
   */
  public void setValidationResult(ValidationResult validationResult) {
    // Null is accepted. The next getValidationResult then creates a fresh result.
    _validationResult = validationResult;
  }

  /**
   * Reject this Bean with the given reason and change it to the new
   * ValidationLevel level.
   * @see ValidationResult#reject
   */
  public void reject(ValidationLevel errorLevel, String strErrorReason,
                     ValidationLevel warningLevel, String strWarningReason) {
    // Every reject variant ends up in rejectSubFieldWithFlowStep. A null relatedBean and a null
    // field path reject the bean itself, and a null flowStepId names no step.
    rejectSubFieldWithFlowStep(null, null, errorLevel, strErrorReason, warningLevel, strWarningReason, null);
  }

  /**
   * Reject a field in this Bean with the given reason and change it to the
   * new ValidationLevel level.
   * @see ValidationResult#reject
   */
  public void rejectField(String strRelativeFieldPath, ValidationLevel errorLevel,
                          String strErrorReason, ValidationLevel warningLevel,
                          String strWarningReason) {
    rejectSubFieldWithFlowStep(null, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, null);
  }

  /**
   * Reject a field in this Bean with the given reason and change it to the
   * new ValidationLevel level.
   * @see ValidationResult#reject
   */
  public void rejectSubField(KeyableBean relatedBean, String strRelativeFieldPath,
                             ValidationLevel errorLevel, String strErrorReason,
                             ValidationLevel warningLevel, String strWarningReason) {
    rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, null);
  }

  /**
   * Reject this Bean with the given reason and change it to the new
   * ValidationLevel level.
   * @see ValidationResult#reject
   */
  public void rejectWithFlowStep(ValidationLevel errorLevel, String strErrorReason,
                     ValidationLevel warningLevel, String strWarningReason,
                     String flowStepId) {
    rejectSubFieldWithFlowStep(null, null, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  /**
   * Reject a field in this Bean with the given reason and change it to the
   * new ValidationLevel level.
   * @see ValidationResult#reject
   */
  public void rejectFieldWithFlowStep(String strRelativeFieldPath, ValidationLevel errorLevel,
                          String strErrorReason, ValidationLevel warningLevel,
                          String strWarningReason, String flowStepId) {
    rejectSubFieldWithFlowStep(null, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  /**
   * Reject a field in this Bean with the given reason and change it to the
   * new ValidationLevel level.
   * @see ValidationResult#reject
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath,
                             ValidationLevel errorLevel, String strErrorReason,
                             ValidationLevel warningLevel, String strWarningReason,
                             String flowStepId) {
    // This goes through getValidationResult, so a bean without a bundle throws here before
    // anything is recorded in either result.
    ValidationResult result = getValidationResult();
    // Passing the owner's id requires the owner to be a KeyableBean.
    result.reject(((KeyableBean)getOwner()).getId(), relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    // When a result is current for this thread, it receives the same rejection, so the rejection
    // appears in both the bean's own result and the current one.
    ValidationResult threadLocalResult = ValidationResult.getCurrent();
    if (threadLocalResult != null) {
      threadLocalResult.reject(((KeyableBean)getOwner()).getId(), relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }
  }
}
