/*
 * Abstract proxy for the ValidationIssue entity. The FlowStepId and Reason strings and the Level
 * and Type typekeys go through the ForCodegen accessors. The EntityValidation link can be set by
 * key, by bean, or by merging an imported bean, and its descriptors come from
 * ValidationIssueStubI.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.old.EntityValidation;
import com.elnovio.pl.system.validation.old.ValidationIssue;

/**
 * ValidationIssue stub class.
 */
public abstract class ValidationIssueStub extends AbstractVersionableBeanProxy implements ValidationIssueStubI {
  public Key getEntityValidationID() {
      return (Key) getFieldValue(ENTITYVALIDATION_PROP.get());
  }
  /**
   * This writes the link as a raw Key, without the true flag that setEntityValidation passes along
   * with a bean.
   */
  public void setEntityValidationID(Key value) {
    setFieldValue(ENTITYVALIDATION_PROP.get(), value);
  }
  /**
   * The true flag and the cast to EntityValidation yield the linked bean, whereas
   * getEntityValidationID reads the same property as a Key.
   */
  public EntityValidation getEntityValidation() {
    return (EntityValidation) getFieldValue(ENTITYVALIDATION_PROP.get(), true);
  }
  public void setEntityValidation(final EntityValidation value) {
    setFieldValue(ENTITYVALIDATION_PROP.get(), value, true);
  }
  /**
   * Imported beans go through mergeForeignKeyBean rather than either setter.
   */
  public void mergeImportedEntityValidation(final EntityValidation value) {
    mergeForeignKeyBean(ENTITYVALIDATION_PROP.get(), value);
  }
  public String getFlowStepId() {
    return (String) getFieldValueForCodegen(FLOWSTEPID_PROP.get());
  }
  public void setFlowStepId(String value) {
    setFieldValueForCodegen(FLOWSTEPID_PROP.get(), value);
  }
  public ValidationLevel getLevel() {
    return (ValidationLevel) getFieldValueForCodegen(LEVEL_PROP.get());
  }
  public void setLevel(ValidationLevel value) {
    setFieldValueForCodegen(LEVEL_PROP.get(), value);
  }
  public String getReason() {
    return (String) getFieldValueForCodegen(REASON_PROP.get());
  }
  public void setReason(String value) {
    setFieldValueForCodegen(REASON_PROP.get(), value);
  }
  public ValidationIssueType getType() {
    return (ValidationIssueType) getFieldValueForCodegen(TYPE_PROP.get());
  }
  public void setType(ValidationIssueType value) {
    setFieldValueForCodegen(TYPE_PROP.get(), value);
  }
  /**
   * The subtype descriptor is chosen by ValidationIssue's own type, in the same way as the
   * FieldValidation and GeneralValidation stubs do with theirs.
   */
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get( ValidationIssue.TYPE.get()));
  }
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get( ValidationIssue.TYPE.get()), key);
  }
}
