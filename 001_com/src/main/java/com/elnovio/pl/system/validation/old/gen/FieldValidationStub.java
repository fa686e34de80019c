/*
 * Abstract proxy for FieldValidation, built on ValidationIssueImpl. It adds the BadValue and
 * FieldName string columns, accessed through the ForCodegen accessors with descriptors from
 * FieldValidationStubI.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.validation.old.FieldValidation;
import com.elnovio.pl.system.validation.old.impl.ValidationIssueImpl;

/**
 * FieldValidation stub class.
 */
public abstract class FieldValidationStub extends ValidationIssueImpl implements FieldValidationStubI {
  public String getBadValue() {
    return (String) getFieldValueForCodegen(BADVALUE_PROP.get());
  }
  public void setBadValue(String value) {
    setFieldValueForCodegen(BADVALUE_PROP.get(), value);
  }
  public String getFieldName() {
    return (String) getFieldValueForCodegen(FIELDNAME_PROP.get());
  }
  public void setFieldName(String value) {
    setFieldValueForCodegen(FIELDNAME_PROP.get(), value);
  }
  /**
   * FieldValidation's own type is passed to SUBTYPE_DYNPROP.get, so the subtype descriptor is
   * chosen for this entity type and not for ValidationIssue.
   */
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get( FieldValidation.TYPE.get()));
  }
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get( FieldValidation.TYPE.get()), key);
  }
}
