package com.elnovio.pl.system.validation.old;

import com.elnovio.pl.system.validation.old.gen.ValidationResultStubI;

import gw.lang.PublishInGosu;

/**
 * A ValidationResult holds the entity validations found during
 * validation.
 */
@PublishInGosu
public interface ValidationResult extends ValidationResultStubI {
}
