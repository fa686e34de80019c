package com.elnovio.pl.system.validation.old.impl;

import com.elnovio.pl.system.validation.old.FieldValidation;
import com.elnovio.pl.system.validation.old.gen.FieldValidationStub;

/**
 *
 * A FieldValidation is a field representing a field failing validation
 */
public class FieldValidationImpl extends FieldValidationStub implements FieldValidation
{

}
