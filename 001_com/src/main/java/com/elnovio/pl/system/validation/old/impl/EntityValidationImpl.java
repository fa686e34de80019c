package com.elnovio.pl.system.validation.old.impl;

import com.elnovio.pl.system.validation.old.EntityValidation;
import com.elnovio.pl.system.validation.old.gen.EntityValidationStub;

/**
 *
 * An EntityValidation represents a Entity failing validation on entity / table level.
 */
public class EntityValidationImpl extends EntityValidationStub implements EntityValidation
{

}
