/*
 * Abstract proxy for GeneralValidation, built on ValidationIssueImpl with no columns of its own.
 * It only supplies subtype access, which it keys by GeneralValidation's type.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.validation.old.GeneralValidation;
import com.elnovio.pl.system.validation.old.impl.ValidationIssueImpl;

/**
 * GeneralValidation stub class.
 */
public abstract class GeneralValidationStub extends ValidationIssueImpl implements GeneralValidationStubI {
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get( GeneralValidation.TYPE.get()));
  }
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get( GeneralValidation.TYPE.get()), key);
  }
}
