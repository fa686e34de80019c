/*
 * Marks GeneralValidation as both a SubtypeBean and a ValidationIssue. Its only member is the type
 * reference that GeneralValidationStub passes to SUBTYPE_DYNPROP.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.validation.old.GeneralValidation;
import com.elnovio.pl.system.validation.old.ValidationIssue;

import gw.entity.EntityName;

/**
 * GeneralValidation stub interface.
 */
@EntityName ( name = "entity.GeneralValidation" )
public interface GeneralValidationStubI extends SubtypeBean, ValidationIssue {
  EntityIntrinsicTypeReference<GeneralValidation> TYPE = new EntityIntrinsicTypeReference<GeneralValidation>("entity.GeneralValidation");
}
