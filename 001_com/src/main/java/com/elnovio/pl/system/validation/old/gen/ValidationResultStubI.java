/*
 * Declares the ValidationResult entity with its type reference, descriptors and the array accessor
 * contract that ValidationResultStub implements. TYPE must come first because each descriptor is
 * built from it.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.validation.old.EntityValidation;
import com.elnovio.pl.system.validation.old.ValidationResult;

import gw.entity.EntityName;

/**
 * ValidationResult stub interface.
 */
@EntityName ( name = "entity.ValidationResult" )
public interface ValidationResultStubI extends VersionableBean {
  EntityIntrinsicTypeReference<ValidationResult> TYPE = new EntityIntrinsicTypeReference<ValidationResult>("entity.ValidationResult");
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(ValidationResultStubI.TYPE, "BeanVersion");
  // The array side of the pairing, while EntityValidationStubI's OWNINGVALIDATIONRESULT_PROP links
  // an EntityValidation to a ValidationResult.
  ArrayPropertyInfoCache ENTITYVALIDATIONS_PROP = new ArrayPropertyInfoCache(ValidationResultStubI.TYPE, "EntityValidations");
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(ValidationResultStubI.TYPE, "ID");
  EntityValidation[] getEntityValidations();
  void addToEntityValidations(final EntityValidation element);
  void removeFromEntityValidations(final Key elementID);
  void removeFromEntityValidations(final EntityValidation element);
}
