/*
 * Declares the validation contract for persistent beans. Callers record rejections through the
 * reject methods, each carrying a display level, message, override level and privilege. They read
 * the outcome through getValidationResult. The dynamic property constant is taken from
 * ValidatablePublicMethods.
 */
package entity;

import com.elnovio.pl.domain.validation.ValidatablePublicMethods;

import gw.internal.gosu.parser.ExtendedType;

@ExtendedType
@gw.lang.SimplePropertyProcessing
public interface Validatable extends gw.pl.persistence.core.Bean {
  /**
   * Reuses the constant defined in ValidatablePublicMethods, so both names refer to the same link
   * property for validation results.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> VALIDATION_RESULTS_DYNPROP = ValidatablePublicMethods.VALIDATION_RESULTS_DYNPROP;
  gw.pl.persistence.type.EntityTypeReference<Validatable> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<Validatable>("entity.Validatable");
  public gw.api.validation.ValidationResult getValidationResult();
  /**
   * The variants differ only in what they add: a field name, an owning bean for a sub-field, or a
   * flow step. The level, message and privilege parameters keep the same relative order in every
   * variant.
   */
  public void reject(typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege);
  public void rejectField(java.lang.String field, typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege);
  public void rejectFieldWithFlowStep(java.lang.String field, typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege, java.lang.String flowStep);
  public void rejectSubField(KeyableBean owner, java.lang.String field, typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege);
  public void rejectSubFieldWithFlowStep(KeyableBean owner, java.lang.String field, typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege, java.lang.String flowStep);
  public void rejectWithFlowStep(typekey.ValidationLevel levelToDisplayTo, java.lang.String msg, typekey.ValidationLevel levelToOverrideTo, java.lang.String userPrivilege, java.lang.String flowStep);
}
