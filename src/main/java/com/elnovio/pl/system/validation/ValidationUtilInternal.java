/*
 * Copies validation data in both directions between the in-memory gw.api.validation classes and
 * the entity classes of the same names, which are created inside a given Bundle. The conversions
 * nest: a result holds entity validations, and each of those holds field and general issues. Field
 * issues copy bad value, field name, flow step, reason, type and level; general issues copy the
 * last four. It also filters issues in place with a ValidationIssueFilter, merges issues and
 * results, renders an entity validation as text, and installs an empty thread-local result.
 */
package com.elnovio.pl.system.validation;

import com.elnovio.commons.entity.type.EntityUtil;

import entity.EntityValidation;
import entity.ValidationResult;

import gw.api.validation.FieldValidation;
import gw.api.validation.GeneralValidation;
import gw.api.validation.IValidationResult;
import gw.api.validation.ValidationIssue;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Iterator;
import java.util.List;

public class ValidationUtilInternal {

  private ValidationUtilInternal() {}

  public static EntityValidation convertToSOAP( gw.api.validation.EntityValidation validation, Bundle bundle ) {
    EntityValidation soapValidation = new EntityValidation(bundle);
    // The key is stored as its raw value plus the type's relative name; convertFromSOAP rebuilds a
    // Key from these two.
    soapValidation.setEntityId( validation.getEntityId().getValue() );
    soapValidation.setEntityType( validation.getEntityId().getType().getRelativeName() );
    for ( int i = 0; i < validation.getValidationIssues().size(); i++ ) {
      ValidationIssue issue = validation.getValidationIssues().get( i );
      // Any issue that is not a FieldValidation is cast to GeneralValidation, so an issue of some
      // other class would throw ClassCastException.
      if ( issue instanceof gw.api.validation.FieldValidation ) {
        soapValidation.addToFieldValidations( convertToSOAP( (gw.api.validation.FieldValidation) issue, bundle ) );
      } else {
        soapValidation.addToGeneralValidations( convertToSOAP( (gw.api.validation.GeneralValidation) issue, bundle ) );
      }
    }
    return soapValidation;
  }

  public static entity.FieldValidation convertToSOAP( gw.api.validation.FieldValidation validation, Bundle bundle ) {
    // Every new entity is created in the bundle passed in, which the caller supplies for the whole
    // tree.
    entity.FieldValidation soapValidation = new entity.FieldValidation(bundle);
    soapValidation.setBadValue( validation.getBadValue() );
    soapValidation.setFieldName( validation.getFieldName() );
    soapValidation.setFlowStepId( validation.getFlowStepId() );
    soapValidation.setReason( validation.getReason() );
    soapValidation.setType( validation.getType() );
    soapValidation.setLevel( validation.getLevel() );
    return soapValidation;
  }

  public static entity.GeneralValidation convertToSOAP( gw.api.validation.GeneralValidation validation, Bundle bundle ) {
    entity.GeneralValidation soapValidation = new entity.GeneralValidation(bundle);
    soapValidation.setFlowStepId( validation.getFlowStepId() );
    soapValidation.setReason( validation.getReason() );
    soapValidation.setType( validation.getType() );
    soapValidation.setLevel( validation.getLevel() );
    return soapValidation;
  }


  public static ValidationResult convertToSOAP( gw.api.validation.ValidationResult vr, Bundle bundle ) {
    ValidationResult soapResult = new ValidationResult(bundle);
    gw.api.validation.EntityValidation[] evs = vr.getEntityValidations();
    // Entity validations keep their source order.
    for ( int i = 0; i < evs.length; i++ ) {
      gw.api.validation.EntityValidation validation = evs[ i ];
      soapResult.addToEntityValidations(convertToSOAP(validation, bundle));
    }
    return soapResult;
  }

  public static gw.api.validation.EntityValidation convertFromSOAP( EntityValidation soapValidation ) {
    // The stored relative name is expanded to a full entity type name before the type is looked
    // up.
    Key key = new Key((IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName(soapValidation.getEntityType()) ), soapValidation.getEntityId() );
    gw.api.validation.EntityValidation entityValidation = new gw.api.validation.EntityValidation(key);
    // Field issues are added before general ones, so the original interleaving is lost: issues
    // ordered [general, field] come back as [field, general].
    entity.FieldValidation[] soapFieldValidations = soapValidation.getFieldValidations();
    for ( int i = 0; i < soapFieldValidations.length; i++ ) {
      entityValidation.addValidationIssue( convertFromSOAP( soapFieldValidations[ i ] ) );
    }

    entity.GeneralValidation[] soapGeneralValidations = soapValidation.getGeneralValidations();
    for ( int i = 0; i < soapGeneralValidations.length; i++ ) {
      entityValidation.addValidationIssue( (ValidationIssue) convertFromSOAP( soapGeneralValidations[ i ] ) );
    }
    return entityValidation;
  }

  /**
   * Filters out non-matching issues, in-place.
   *
   * @param validation    the entity validation
   * @param filter        the filter
   */
  public static void filterIssuesInPlace(gw.api.validation.EntityValidation validation, ValidationIssueFilter filter) {
    // Removal goes through the iterator, so the loop neither skips items nor fails as it removes
    // them.
    for (Iterator it = validation.getValidationIssues().iterator(); it.hasNext();) {
      ValidationIssue issue = (ValidationIssue)it.next();
      // An issue is dropped when the filter returns false; with ALL_ERRORS, for example, every
      // warning is removed.
      if (!filter.filterIssue(issue)) {
        it.remove();
      }
    }
  }

  /**
   * Adds each issue from <code>evSource</code> to <code>evTarget</code>.
   *
   * @param evTarget    target to which issues should be added
   * @param evSource    source from which issues should be copied
   */
  public static void add(gw.api.validation.EntityValidation evTarget, gw.api.validation.EntityValidation evSource) {
    List issues = evSource.getValidationIssues();
    // Issues are appended in source order, and evSource is not changed by this loop.
    for (int i = 0; i < issues.size(); i++) {
      evTarget.addValidationIssue((ValidationIssue) issues.get(i));
    }
  }


  public static FieldValidation convertFromSOAP( entity.FieldValidation soapValidation ) {
    FieldValidation validation = new FieldValidation();
    validation.setBadValue( soapValidation.getBadValue() );
    validation.setFieldName( soapValidation.getFieldName() );
    validation.setFlowStepId( soapValidation.getFlowStepId() );
    validation.setReason( soapValidation.getReason() );
    validation.setType( soapValidation.getType() );
    validation.setLevel( soapValidation.getLevel() );
    return validation;
  }

  public static GeneralValidation convertFromSOAP( entity.GeneralValidation soapValidation ) {
    GeneralValidation validation = new GeneralValidation();
    validation.setFlowStepId( soapValidation.getFlowStepId() );
    validation.setReason( soapValidation.getReason() );
    validation.setType( soapValidation.getType() );
    validation.setLevel( soapValidation.getLevel() );
    return validation;
  }


  /**
   * Adds vrSource to vrTarget, as a ValidationResult if it is one, otherwise as an EntityValidation.
   *
   * @param vrTarget   target to which issues should be added
   * @param vrSource   source from which issues should be copied
   */
  public static void add(gw.api.validation.ValidationResult vrTarget, IValidationResult vrSource) {
    // The choice goes by runtime type; any other IValidationResult is cast to EntityValidation and
    // would throw ClassCastException if it is not one.
    if (vrSource instanceof gw.api.validation.ValidationResult) {
      vrTarget.add((gw.api.validation.ValidationResult)vrSource);
    } else {
      vrTarget.add((gw.api.validation.EntityValidation)vrSource);
    }
  }

  /**
   * Filters out non-matching issues, in-place.
   *
   * @param vr        the validation result to filter
   * @param filter    the filter
   */
  public static void filterIssuesInPlace(gw.api.validation.ValidationResult vr, ValidationIssueFilter filter) {
    gw.api.validation.EntityValidation[] entityValidations = vr.getEntityValidations();
    // Each entity validation is filtered on its own; one left with no issues stays in the result.
    for (int i = 0; i < entityValidations.length; i++) {
      filterIssuesInPlace(entityValidations[i], filter);
    }
  }

  /**
   * Returns a pretty String that describes the input {@link gw.api.validation.EntityValidation} object
   */
  public static String toPrettyString(gw.api.validation.EntityValidation ev) {
    StringBuilder buf = new StringBuilder();
    // The header is the type name with the ID in parentheses, for example "Policy(42)" followed by
    // a newline, and then each issue's lines follow.
    buf.append(ev.getEntityId().getType().getRelativeName()).append("(").append(ev.getEntityId().getValue()).append(")\n");
    List issues = ev.getValidationIssues();
    for (int i = 0; i < issues.size(); i++) {
      ValidationIssue issue = (ValidationIssue)issues.get(i);
      buf.append(ValidationUtilInternal.toPrettyString(issue));
    }
    return buf.toString();
  }

  /**
   * Returns a pretty String that describes the input {@link gw.api.validation.ValidationIssue} object
   */
  public static String toPrettyString(ValidationIssue issue) {
    StringBuilder buf = new StringBuilder ();
    // Field issues get two extra lines before the type and reason; level and flow step are not
    // printed for any issue.
    if (issue instanceof FieldValidation) {
      FieldValidation fv = (FieldValidation)issue;
      buf.append("fieldName       =[").append(fv.getFieldName()).append("]\n");
      buf.append("badValue        =[").append(fv.getBadValue()).append("]\n");
    }
    buf.append("issue type      =[").append(issue.getType()).append("]\n");
    buf.append("issue reason    =[").append(issue.getReason()).append("]\n");

    return buf.toString();
  }

  public static gw.api.validation.ValidationResult convertFromSOAP(ValidationResult soapValidationResult) {
    gw.api.validation.ValidationResult validationResult = new gw.api.validation.ValidationResult();
    EntityValidation[] soapEntityValidations = soapValidationResult.getEntityValidations();
    for (int i=0; i< soapEntityValidations.length; i++) {
      // This mirrors the result-level convertToSOAP, keeping entity validations in source order.
      validationResult.addToEntityValidations(convertFromSOAP(soapEntityValidations[i]));
    }
    return validationResult;
  }


  public static void setThreadLocalValidationResult() {
    // Any result already set for this thread is replaced with an empty one.
    gw.api.validation.ValidationResult.setThreadLocalValidationResult(new gw.api.validation.ValidationResult());
  }
}
