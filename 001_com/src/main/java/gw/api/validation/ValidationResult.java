package gw.api.validation;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.ValidationIssueFilter;
import com.elnovio.pl.web.widget.WebMessage;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is an extendable collection of validation issues, grouped by the entity they pertain to.
 * A thread local instance may be set and obtained through the static methods of this class.
 */
@PublishInGosu
public class ValidationResult extends ValidationResultBase {
  /**
   * Holds at most one current result per thread; only the static set and clear methods below write
   * to it.
   */
  private static final ThreadLocal _validationResult = new ThreadLocal ();
  /**
   * Maps entity Key to its EntityValidation, one per key; addToEntityValidations throws on a
   * second one for the same key.
   */
  private Map _entityValidations = new HashMap();

  /**
   * Adds all the contents of the passed validation result into this validation result.
   *
   * @param vrSource The source of new contents for this validation result.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void add(ValidationResult vrSource) {
    if (vrSource == null)
      return;
    EntityValidation[] ev = vrSource.getEntityValidations();
    if (ev == null) {
      return;
    }
    for (int i = 0; i < ev.length; i++) {
      // Merges by entity ID. An ID already present gets the source's contents added to its
      // existing entry instead of a second entry, which addToEntityValidations would reject.
      getOrCreateEntityValidation(ev[i].getEntityId()).add(ev[i]);
    }
  }

  /**
   * Gets the entity validation element for the entity with the passed ID. If none exists
   * null is returned.
   *
   * @param id The ID of the entity to retrieve validation information for.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public EntityValidation getEntityValidation(Key id) {
    return (EntityValidation) _entityValidations.get(id);
  }

  /**
   * Adds the passed messages into the ValidationResult
   *
   * @param id                    The ID of the entity to which the messages pertain
   * @param relatedBean           A bean related to the field, or null; requires a non-empty field path
   * @param strRelativeFieldPath  The field name of the field on the entity to which the messages pertain, null or empty for a messages that is not field-specific
   * @param errorLevel            The error level for the contents or null if there is no error message for this field
   * @param strErrorReason        The message stating why an error occurred or null
   * @param warningLevel          The warning level for the contents or null if there is no warning message for this field
   * @param strWarningReason      The message stating why a warning occurred or null
   * @param flowStepId            The flow step ID set on the created issues
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void reject(Key id,
                      KeyableBean relatedBean,
                      String strRelativeFieldPath,
                      ValidationLevel errorLevel,
                      String strErrorReason,
                      ValidationLevel warningLevel,
                      String strWarningReason,
                      String flowStepId) {
    //Check that at least one is non-null
    if (errorLevel == null && warningLevel == null) {
      // A call with neither level would create no issue, so it is refused rather than silently
      // ignored.
      throw new IllegalArgumentException(
              "Both errorLevel and warningLevel parameters are null. At least one must be non-null.");
    }

    //Get the right entity validation object. One will be created if it doesn't exist.
    EntityValidation entityValidation = getOrCreateEntityValidation(id);

    // Stays null when only a warning is given. The warning's superseding issue is then null.
    ValidationIssue errorIssue = null;
    //Create new error issue only if errorLevel is not null to prevent having an error issue with a null error level.
    if (errorLevel != null) {
      errorIssue = createIssue(entityValidation, relatedBean, strRelativeFieldPath);
      errorIssue.setType(ValidationIssueType.TC_ERROR.get());
      errorIssue.setLevel(errorLevel);
      // A null reason is stored as an empty string, so issues never carry a null reason.
      errorIssue.setReason(strErrorReason != null ? strErrorReason : "");
      errorIssue.setFlowStepId(flowStepId);
    }
    if (warningLevel != null) {
      ValidationIssue warningIssue = createIssue(entityValidation, relatedBean, strRelativeFieldPath);
      warningIssue.setType(ValidationIssueType.TC_WARNING.get());
      warningIssue.setLevel(warningLevel);
      warningIssue.setReason(strWarningReason != null ? strWarningReason : "");
      warningIssue.setFlowStepId(flowStepId);
      // When both levels are given, the warning is linked to the error created in the same call
      // and shares its field path and flow step.
      warningIssue.setSupersedingIssue(errorIssue);
    }
  }

  /**
   * Adds a validation error to the ValidationResult, associated with the passed bean
   * @param bean The entity to which the error corresponds
   * @param errorLevel The error level
   * @param errorReason The error message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void addError(KeyableBean bean, ValidationLevel errorLevel, String errorReason) {
    // The bean must be non-null. A null field path makes this a GeneralValidation, not
    // field-specific.
    reject(bean.getId(), null, null, errorLevel, errorReason, null, null, null);
  }

  /**
   * Adds a validation warning to the ValidationResult, associated with the passed bean
   * @param bean The entity to which the warning corresponds
   * @param warningLevel The warning level
   * @param warningReason The warning message
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void addWarning(KeyableBean bean, ValidationLevel warningLevel, String warningReason) {
    reject(bean.getId(), null, null, null, null, warningLevel, warningReason, null);
  }

  /**
   * Gets an array of all entity validation results. No guarantees are made
   * regarding the order of the elements.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public EntityValidation[] getEntityValidations() {
    // Returns a new array of the values, in HashMap order, so entries added or removed afterwards
    // do not change it.
    return (EntityValidation[]) _entityValidations.values().toArray(new EntityValidation[_entityValidations.size()]);
  }

  /**
   * Returns the current ValidationResult
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static ValidationResult getCurrent() {
    return (ValidationResult) _validationResult.get();
  }

  /**
  * Statically sets the current validation result to the one passed
  *
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void setThreadLocalValidationResult(ValidationResult result) {
    // Setting the same instance again is allowed. Any other value, null included, throws while a
    // result is set, so clearThreadLocalValidationResult must be called first.
    if (_validationResult.get() != null &&_validationResult.get() != result) {
      throw new IllegalStateException("Cannot set the thread local validation result if another result is already set");
    }
    _validationResult.set(result);
  }

  /**
  * Statically sets the current validation result to null
  *
  */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void clearThreadLocalValidationResult() {
    _validationResult.set(null);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void add(IValidationResult vrSource) {
    // Any implementation that is not a ValidationResult is cast to EntityValidation; other types
    // throw ClassCastException.
    if (vrSource instanceof ValidationResult) {
      add((ValidationResult) vrSource);
    } else {
      add((EntityValidation) vrSource);
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void rejectField(Key id, FieldValidation fv) {
    // The passed FieldValidation is attached as given; nothing on it is changed here.
    getOrCreateEntityValidation(id).addValidationIssue(fv);
  }

  /**
   * Gets the web messages contained inside this ValidationResult
   * @param requiredValidationLevel The minimum validation level required for inclusion in the list of web messages
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public WebMessage[] getWebMessages(ValidationLevel requiredValidationLevel) {
    EntityValidation[] ev = getEntityValidations();
    List result = new ArrayList();
    for (int i = 0; i < ev.length; i++) {
      ev[i].addWebMessages(result, requiredValidationLevel);
    }
    return (WebMessage[]) result.toArray(new WebMessage[result.size()]);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void add(EntityValidation evSource ) {
    getOrCreateEntityValidation(evSource.getEntityId()).add(evSource);
  }

  /**
  * Gets a list of the contents of this ValidationResult that conform to the passed filter
  */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  @Override
  public List<ValidationIssue> filterIssues(ValidationIssueFilter filter) {
    List<ValidationIssue> result = new ArrayList<ValidationIssue>();
    EntityValidation[] entityValidations = getEntityValidations();
    for (int i = 0; i < entityValidations.length; i++) {
      result.addAll(entityValidations[i].filterIssues(filter));
    }
    return result;
  }

  /**
  * Applies the passed filter in place to the issues of every entity validation in this ValidationResult
  */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void filterIssuesInPlace(ValidationIssueFilter filter) {
    EntityValidation[] entityValidations = getEntityValidations();
    for (int i = 0; i < entityValidations.length; i++) {
      entityValidations[i].filterIssuesInPlace(filter);
    }
  }

  /**
   * New entries go through addToEntityValidations, so they get their back-reference to this
   * result.
   */
  private EntityValidation getOrCreateEntityValidation(Key id) {
    EntityValidation ev = (EntityValidation) _entityValidations.get(id);
    if (ev == null) {
      ev = new EntityValidation(id);
      addToEntityValidations(ev);
    }
    return ev;
  }

  private ValidationIssue createIssue(EntityValidation entityValidation, KeyableBean relatedBean, String strRelativeFieldPath) {
    ValidationIssue issue;
    //Create a new field validation object
    if (strRelativeFieldPath != null && strRelativeFieldPath.length() != 0) {
      FieldValidation fv = new FieldValidation();
      // The issue is attached before its fields are set, and reject goes on setting type, level
      // and reason after this returns.
      entityValidation.addValidationIssue(fv);
      issue = fv;
      fv.setFieldName(strRelativeFieldPath);
      if (relatedBean != null) {
        fv.setRelatedBeanID(relatedBean.getId());
      }
      //Entity validation
    } else {
      //Can't set a relatedbean without a field name
      if (relatedBean != null) {
        // The related bean ID is stored only on a FieldValidation, so a bean without a field path
        // has nowhere to go.
        throw new IllegalArgumentException("Cannot set a non-null relatedBean and an empty field path");
      }
      GeneralValidation gv = new GeneralValidation();
      entityValidation.addValidationIssue(gv);
      issue = gv;
    }
    return issue;
}

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toPrettyString() {
    StringBuffer buf = new StringBuffer();
    EntityValidation[] entityValidations = getEntityValidations();
    for (int i = 0; i < entityValidations.length; i++) {
      EntityValidation ev = entityValidations[i];
      buf.append(toPrettyString(ev));
    }
    return buf.toString();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String toPrettyString(EntityValidation ev) {
    StringBuffer buf = new StringBuffer();
    // Prints one header line as "RelativeName(keyValue)", then each issue's lines.
    buf.append(ev.getEntityId().getType().getRelativeName()).append("(").append(ev.getEntityId().getValue()).append(")\n");
    List issues = ev.getValidationIssues();
    for (int i = 0; i < issues.size(); i++) {
      ValidationIssue issue = (ValidationIssue) issues.get(i);
      buf.append(toPrettyString(issue));
    }
    return buf.toString();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void addToEntityValidations(EntityValidation element) {
    // Rejects duplicates instead of merging; use add or getOrCreateEntityValidation to merge into
    // an existing entry.
    if (_entityValidations.containsKey(element.getEntityId())) {
      throw new IllegalArgumentException("An entity validation already exists for " + element.getEntityId());
    }
    // The back-reference is set before the element becomes reachable through the map.
    element.setValidationResult(this);
    _entityValidations.put(element.getEntityId(), element);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void removeFromEntityValidations(EntityValidation element) {
    // Clears the back-reference even if no entry for this ID was stored; the map removal is by
    // entity ID.
    element.setValidationResult(null);
    _entityValidations.remove(element.getEntityId());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public com.elnovio.pl.system.validation.old.ValidationResult convertToSOAP(EntityBundle bundle) {
    // Each entity validation converts itself; the new SOAP result is created in the passed bundle.
    com.elnovio.pl.system.validation.old.ValidationResult soapResult = com.elnovio.pl.system.validation.old.ValidationResult.TYPE.newInstance(bundle);
    EntityValidation[] evs = getEntityValidations();
    for (int i = 0; i < evs.length; i++) {
      EntityValidation validation = evs[i];
      soapResult.addToEntityValidations(validation.convertToSOAP(bundle));
    }
    return soapResult;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ValidationResult convertFromSOAP(com.elnovio.pl.system.validation.old.ValidationResult soapValidationResult) {
    // Goes through addToEntityValidations, so two SOAP entity validations with the same entity ID
    // throw instead of merging.
    ValidationResult validationResult = new ValidationResult();
    com.elnovio.pl.system.validation.old.EntityValidation[] soapEntityValidations =
            soapValidationResult.getEntityValidations();
    for (int i = 0; i < soapEntityValidations.length; i++) {
      validationResult.addToEntityValidations(
              EntityValidation.convertFromSOAP(soapEntityValidations[i]));
    }
    return validationResult;
  }

  /**
  * Sets the current validation result to be a new instance of ValidationResult
  */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void setThreadLocalValidationResult() {
    // Throws if another result is already set on this thread.
    setThreadLocalValidationResult(new ValidationResult());
  }  
}
