/*
 * Aspect that gives a Validatable entity its validation behaviour. It runs the validation plugin
 * through the validation manager and holds an in-memory ValidationResult that rejections are
 * written into. Every reject variant calls, through the owner, rejectSubFieldWithFlowStep and
 * passes null for the parts it lacks, so recording happens in one place. That method writes each
 * rejection to the owner's result and also to ValidationResult.getCurrent() when that is non-null.
 */
package com.elnovio.pl.domain.validation.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.validation.ValidationMethod;

import entity.KeyableBean;
import entity.Validatable;

import gw.api.validation.ValidationResult;
import gw.plugin.Plugins;
import gw.plugin.validation.IValidationPlugin;

import typekey.ValidationLevel;

public class ValidatableImpl extends AspectBase implements ValidatableInternalMethods
{
  /**
   * Transient, so it is left out of Java serialization; it is created on first read by
   * getValidationResult and can be replaced through setValidationResult.
   */
  private transient ValidationResult _validationResult;

  public ValidatableImpl(Validatable owner)
  {
    super(owner);
  }

  protected Validatable getOwner() {
    return (Validatable) super.getOwner();
  }

  /**
   * Returns whatever result the validation manager produces for the owner when given the shared
   * plugin-calling method.
   */
  public ValidationResult validate() {
    return PLDependencies.getValidationManager().validateBean(getOwner(), validationMethod());
  }

  private ValidationMethod<Validatable> validationMethod() {
    return VALIDATION_METHOD;
  }

  /**
   * Stateless and shared by every instance; it looks up the IValidationPlugin on each invocation
   * instead of keeping a reference.
   */
  private static final ValidationMethod<Validatable> VALIDATION_METHOD = new ValidationMethod<Validatable>() {
    public void invoke(Validatable bean)
    {
      Plugins.get(IValidationPlugin.class).validate(bean);
    }
  };

  public ValidationResult getValidationResult()
  {
    // A bean with no bundle is refused before any result is created or returned.
    if (getOwner().getBundle() == null) {
      throw new IllegalStateException("Attempt to access bean of type \"" + getOwner().getIntrinsicType().getRelativeName() + "\" with a null bundle");
    }

    // Created lazily: repeated calls return the same instance until setValidationResult replaces
    // it, and after a null is set the next read creates a fresh empty result.
    if (_validationResult == null) {
      _validationResult = new ValidationResult();
    }
    return _validationResult;
  }

  public void setValidationResult(ValidationResult validationResult)
  {
    _validationResult = validationResult;
  }

  public void reject(ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning)
  {
    // Null related bean, null field path and null step id mean the rejection applies to the owner
    // as a whole.
    getOwner().rejectSubFieldWithFlowStep(null, null, errorLevel, error, warningLevel, warning, null);
  }

  public void rejectField(String relativeFieldPath, ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning)
  {
    getOwner().rejectSubFieldWithFlowStep(null, relativeFieldPath, errorLevel, error, warningLevel, warning, null);
  }

  public void rejectSubField(KeyableBean relatedBean, String relativeFieldPath, ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning)
  {
    getOwner().rejectSubFieldWithFlowStep(relatedBean, relativeFieldPath, errorLevel, error, warningLevel, warning, null);
  }

  public void rejectWithFlowStep(ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning, String stepID)
  {
    getOwner().rejectSubFieldWithFlowStep(null, null, errorLevel, error, warningLevel, warning, stepID);
  }

  public void rejectFieldWithFlowStep(String relativeFieldPath, ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning, String stepID)
  {
    getOwner().rejectSubFieldWithFlowStep(null, relativeFieldPath, errorLevel, error, warningLevel, warning, stepID);
  }

  /**
   * Each rejection is recorded against the owner's ID, with the related bean, field path and step
   * id passed through unchanged.
   */
  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String relativeFieldPath, ValidationLevel errorLevel, String error, ValidationLevel warningLevel, String warning, String stepID)
  {
    // Read through the owner, so the bundle check and lazy creation in getValidationResult both
    // apply.
    ValidationResult result = getOwner().getValidationResult();
    result.reject(((KeyableBean)getOwner()).getID(), relatedBean, relativeFieldPath, errorLevel, error, warningLevel, warning, stepID);

    // The same rejection is also recorded in the current result when one exists, so it appears
    // both on the bean and there.
    result = ValidationResult.getCurrent();
    if (result != null) {
      result.reject(((KeyableBean)getOwner()).getID(), relatedBean, relativeFieldPath, errorLevel, error, warningLevel, warning, stepID);
    }
  }
}
