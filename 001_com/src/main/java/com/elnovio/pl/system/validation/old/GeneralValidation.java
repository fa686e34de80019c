package com.elnovio.pl.system.validation.old;

import com.elnovio.pl.system.validation.old.gen.GeneralValidationStubI;

import gw.lang.PublishInGosu;

/**
 * GeneralValidation base interface.
 */
@PublishInGosu
public interface GeneralValidation extends GeneralValidationStubI {
}
