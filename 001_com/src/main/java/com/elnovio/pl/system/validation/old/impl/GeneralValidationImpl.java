package com.elnovio.pl.system.validation.old.impl;

import com.elnovio.pl.system.validation.old.GeneralValidation;
import com.elnovio.pl.system.validation.old.gen.GeneralValidationStub;

/**
 * A GeneralValidation represents a Entity failing validation
 */
public class GeneralValidationImpl extends GeneralValidationStub implements GeneralValidation
{

}
