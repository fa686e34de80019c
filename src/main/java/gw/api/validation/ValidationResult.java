package gw.api.validation;

import com.elnovio.pl.system.validation.ValidationIssueFilter;
import com.elnovio.pl.system.validation.ValidationUtilInternal;
import com.elnovio.pl.web.widget.WebMessage;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.ValidationIssueType;
import typekey.ValidationLevel;

/**
 * The result holder object for the Validator.  
 *
 */
@PublishInGosu
public class ValidationResult extends ValidationResultBase {
  /**
   * Holds at most one result per thread, set and cleared only through the static methods below.
   */
  private final static ThreadLocal _validationResult = new ThreadLocal();
  /**
   * Keyed by entity Key, with one EntityValidation per key. The iteration order of the values is
   * unspecified, so getEntityValidations and everything built on it have no fixed order.
   */
  private Map _entityValidations = new HashMap();
  
  /**
   * Create an empty ValidationResult object.
   */
  public ValidationResult() {
  }

  /**
   * Add all the data from the given ValidationResult to this one.
   */
  public void add(ValidationResult vrSource) {
    // A null source, or one with no entity validations array, is a no-op. Issues are merged into
    // this result's validation for the same entity id, which is created if absent.
    if (vrSource == null) return;
    EntityValidation[] ev = vrSource.getEntityValidations();
    if (ev == null) return;

    for (int i=0; i < ev.length; i++) {
      ValidationUtilInternal.add(getOrCreateEntityValidation(ev[i].getEntityId()), ev[i]);
    }   
  }
  

  /**
   * Get the validation result for the given id.
   */
  public EntityValidation getEntityValidation(Key id) {
    return (EntityValidation)(_entityValidations.get(id));
  }
  
  /**
   * Add the given id as an entity to be validated into the list of entities.
   */
  public void reject(Key id, 
                     KeyableBean relatedBean,
                     String strRelativeFieldPath, 
                     ValidationLevel errorLevel, String strErrorReason,
                     ValidationLevel warningLevel, String strWarningReason,
                     String flowStepId)
  {
    // At least one level is required. With both, an error issue and a warning issue are added to
    // the same entity, and the warning is superseded by the error.
    if(errorLevel == null && warningLevel == null) {
      throw new IllegalArgumentException("Both errorLevel and warningLevel parameters are null. At least one must be non-null.");
    }
    EntityValidation entityValidation = getOrCreateEntityValidation(id);
    ValidationIssue errorIssue = null;
    if(errorLevel != null) {
      errorIssue = createIssue(entityValidation, relatedBean, strRelativeFieldPath);
      errorIssue.setType(ValidationIssueType.TC_ERROR.get());
      errorIssue.setLevel(errorLevel);
      // A null reason becomes "", which setReason then stores as null.
      errorIssue.setReason((strErrorReason != null) ? strErrorReason : "");
      errorIssue.setFlowStepId(flowStepId);
    }
    if(warningLevel != null) {
      ValidationIssue issue = createIssue(entityValidation, relatedBean, strRelativeFieldPath);
      // The type must be set before setSupersedingIssue below, which checks both issue types.
      issue.setType(ValidationIssueType.TC_WARNING.get());
      issue.setLevel(warningLevel);
      issue.setReason((strWarningReason != null) ? strWarningReason : "");
      issue.setFlowStepId(flowStepId);
      if(errorIssue != null) {
        issue.setSupersedingIssue(errorIssue);
      }
    }
  }
  
  public void addError(KeyableBean bean, ValidationLevel errorLevel, String errorReason) {
      // No field path is passed, so this always creates a general issue keyed on the bean's own
      // id.
      reject(bean.getID(), null, null, errorLevel, errorReason, null, null, null);
  }
  
  public void addWarning(KeyableBean bean, ValidationLevel warningLevel, String warningReason) {
      reject(bean.getID(), null, null, null, null, warningLevel, warningReason, null);
  }
  

  /**
   * Return an array of objects that are invalid and for which operations
   * should not occur.
   */
  public EntityValidation[] getEntityValidations() {
    return (EntityValidation[]) _entityValidations.values().toArray(new EntityValidation[_entityValidations.size()]);
  }
  
  /**
   * Return the (thread local) current thread's validation result
   */
  public static ValidationResult getCurrent() {
    return (ValidationResult)(_validationResult.get());  
  }
  
  /** 
   * Sets the current thread's validation result.
   * @throws IllegalStateException if a different result has already been set
   */
  public static void setThreadLocalValidationResult( ValidationResult result ) {
    // Setting the same instance again is allowed. Call clearThreadLocalValidationResult before
    // setting a different one.
    if(_validationResult.get() != null && _validationResult.get() != result) {
      throw new IllegalStateException("Cannot set the thread local validation result if another result is already set");
    }
    _validationResult.set(result);
  }
  
  /**
   * Clears the thread local validation result.
   */
  public static void clearThreadLocalValidationResult() {
    _validationResult.set(null);    
  }
  
  /**
   * Reject some field(s)
   */
  public void rejectField(Key id, FieldValidation fv) {
    // The FieldValidation is added as given; its field name and related bean are left unchanged.
    EntityValidation entityValidation = getOrCreateEntityValidation(id);
    entityValidation.addValidationIssue(fv);
  }

  /**
   * Convert the validation result into a set of web messages.
   */
  public WebMessage[] getWebMessages(ValidationLevel requiredValidationLevel) {
    EntityValidation[] ev = getEntityValidations();
    List result = new ArrayList();
    for (int i=0; i < ev.length; i++) {
      ev[i].addWebMessages(result, requiredValidationLevel);
    }
    return (WebMessage[]) result.toArray(new WebMessage[result.size()]);
  }

  /**
   * Adds the issues of the given EntityValidation to the entity validation
   * for the same entity in this result.
   */
  public void add(EntityValidation evSource) {
    ValidationUtilInternal.add(getOrCreateEntityValidation(evSource.getEntityId()), evSource);
  }

  /**
   * Returns the issues of all entity validations that match the given filter.
   */
  @Override
  public List<ValidationIssue> filterIssues(ValidationIssueFilter filter) {
    List<ValidationIssue> result = new ArrayList();

    EntityValidation[] entityValidations = getEntityValidations();
    for (int i=0; i < entityValidations.length; i++) {
      result.addAll(entityValidations[i].filterIssues(filter));
    }

    return result;
  }

  // ==================== Private Methods==================== 
  
  /** 
   * Returns an existing or creates and sets a new EntityValidation, keyed on the passed id.
   * 
   * @param id The ID used to key this entity validation.
   */
  private EntityValidation getOrCreateEntityValidation(Key id) {
    EntityValidation ev = (EntityValidation)(_entityValidations.get(id));
    if (ev == null) {
      // New validations go through addToEntityValidations so they receive the back-reference to
      // this result.
      ev = new EntityValidation(id);
      addToEntityValidations(ev);
    }
    return ev;
  }
  
  /**
   * Create and return a new ValidationIssue and add it as part of the given
   * entityValidation.
   * @param entityValidation The EntityValidation to which the new issue will be added.
   * @param relatedBean The bean related to the issue (may be null).
   * @param strRelativeFieldPath The field path related to the issue 
   */
  private ValidationIssue createIssue(EntityValidation entityValidation,
      KeyableBean relatedBean,
      String strRelativeFieldPath) {
    ValidationIssue issue;
    // A non-empty field path produces a FieldValidation; otherwise a GeneralValidation is created,
    // which cannot carry a related bean.
    if ((strRelativeFieldPath != null) && (strRelativeFieldPath.length() != 0)) {
      FieldValidation fv = new FieldValidation();
      // The issue is attached to the entity validation before its field name and related bean are
      // filled in.
      entityValidation.addValidationIssue(fv);
      issue = fv;
      fv.setFieldName(strRelativeFieldPath);
      if (relatedBean != null) {
        fv.setRelatedBeanID(relatedBean.getID());
      }
    }
    else{
      if (relatedBean != null) {
        throw new IllegalArgumentException("Cannot set a non-null relatedBean and an empty field path");
      }
      GeneralValidation gv = new GeneralValidation();
      entityValidation.addValidationIssue(gv);
      issue = gv;
    }
    return issue;
  }
  
  public String toPrettyString()
  {
    StringBuilder buf = new StringBuilder();

    EntityValidation[] entityValidations = getEntityValidations();
    for (int i=0; i < entityValidations.length; i++) {
      EntityValidation ev = entityValidations[i];
      buf.append(ValidationUtilInternal.toPrettyString(ev));
    }

    return buf.toString();
  }
  
  public void addToEntityValidations(EntityValidation element)
  {
    // This method is public, so it rejects a second validation for the same entity id rather than
    // overwriting the first.
    if (_entityValidations.containsKey(element.getEntityId())) {
      throw new IllegalArgumentException("An entity validation already exists for " + element.getEntityId());
    }
    element.setValidationResult(this);
    _entityValidations.put(element.getEntityId(), element);
  }
}
