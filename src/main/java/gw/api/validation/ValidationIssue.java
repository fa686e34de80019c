package gw.api.validation;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import org.apache.commons.lang.StringUtils;

import typekey.ValidationIssueType;
import typekey.ValidationLevel;

/**
 * An issue reported by the validation system.
 *
 */
@PublishInGosu
public class ValidationIssue {   
  /**
   * Id of the flow step that results from this issue.
   * If left empty (null), it indicates a wildcard step.
   */
  private String _flowStepId;
  
  /**
   * The display message for this issue.
   */
  private String _reason;

  /**
   * The ID of the bean causing this issue.
   */
  private Key _relatedBeanID;

  /**
   * The type of the issue (ERROR or WARNING). Defaults to ERROR.
   */
  private ValidationIssueType _type = ValidationIssueType.TC_ERROR.get();

  /**
   * The level at which this error/warning is reported.
   */
  private ValidationLevel _level;

  /**
   * The entity validation to which this issue belongs.
   */
  private EntityValidation _entityValidation;
  
  /**
   * Set only through setSupersedingIssue, which enforces the error-over-warning rule.
   */
  private ValidationIssue _supersedingIssue; 
  
  /**
   * Create a new ValidationIssue.
   */
  public ValidationIssue() {
    // Empty
  }


  /**
   * Returns this issue's flow step id.
   */
  public String getFlowStepId() {
    return _flowStepId;
  }
  
  /**
   * Sets this issue's flow step id.
   *   
   * @param flowStepId Id of the flow step that results from this issue
   * (null indicates a wildcard step).
   */
  public void setFlowStepId(String flowStepId) {
    // Blank ids are stored as null, so an empty or whitespace-only id also means the wildcard
    // step.
    if (StringUtils.isBlank(flowStepId)) 
      flowStepId = null;
    _flowStepId = flowStepId;
  }

  /**
   * Returns the reason for the issue
   */
  public String getReason() {
    return _reason;
  }

  /**
   * Sets the reason for this issue.
   */
  public void setReason(String reason) {
    // Blank reasons are stored as null, so the "" passed in by ValidationResult.reject ends up as
    // a null reason.
    if (StringUtils.isBlank(reason)) 
      reason = null;
    _reason = reason;
  }
  
  public ValidationIssueType getType() {
    return _type;
  }

  public void setType(final ValidationIssueType type) {
    _type = type;
  }
  
    /**
   * Sets the related bean ID for this issue.
   */
  public void setRelatedBeanID(Key relatedBeanID) {
    _relatedBeanID = relatedBeanID;
  }
  
  /**
   * Returns the bean ID to which this issue is related.  If
   * not explicitly set, returns the ID of the bean to which the
   * underlying EntityValidation applies.
   */
  public Key getRelatedBeanID() {
    // Falls back to the owning entity validation's id. With neither set, this throws
    // NullPointerException.
    if (_relatedBeanID != null) return _relatedBeanID;
    return _entityValidation.getEntityId();
  }
  
  /**
   * Return the EntityValidation to which this issue is attached.
   */
  public EntityValidation getEntityValidation() {
    return _entityValidation;
  }

  /**
   * Sets the EntityValidation to which this issue is attached.
   */
  public void setEntityValidation(EntityValidation entityValidation) {
    _entityValidation = entityValidation;
  }
    
  /**
   * Return the ValidationLevel at which this issue should be reported.
   */
  public ValidationLevel getLevel() {
    return _level;
  }

  public void setLevel( final ValidationLevel level) {
    _level = level;
  }

  /**
   * Returns the superseding issue, if any exists (i.e. there is a warning that cannot be raised unless there is no error issue at the current validation level).
   */
  public ValidationIssue getSupersedingIssue() {
    return _supersedingIssue;
  }

  /**
   * Sets the superseding issue.
   */
  public void setSupersedingIssue(ValidationIssue supersedingIssue) {
    // Only a warning may be superseded, and only by an error. The check reads this issue's current
    // type, so setType must run first. Passing null clears the link without checks.
    if (supersedingIssue != null) {
      ArgCheck.isTrue(ValidationIssueType.TC_ERROR.get().equals(supersedingIssue.getType()), "supersedingIssue.Type");
      ArgCheck.isTrue(ValidationIssueType.TC_WARNING.get().equals(getType()), "this.Type");
    }
    _supersedingIssue = supersedingIssue;
  }
}
