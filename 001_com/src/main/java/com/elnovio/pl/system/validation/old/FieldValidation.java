package com.elnovio.pl.system.validation.old;

import com.elnovio.pl.system.validation.old.gen.FieldValidationStubI;

import gw.lang.PublishInGosu;

/**
 * FieldValidation base interface.
 */
@PublishInGosu
public interface FieldValidation extends FieldValidationStubI {
}
