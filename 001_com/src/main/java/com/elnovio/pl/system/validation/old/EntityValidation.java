package com.elnovio.pl.system.validation.old;

import com.elnovio.pl.system.validation.old.gen.EntityValidationStubI;

import gw.lang.PublishInGosu;

/**
 * EntityValidation base interface.
 */
@PublishInGosu
public interface EntityValidation extends EntityValidationStubI {
}
