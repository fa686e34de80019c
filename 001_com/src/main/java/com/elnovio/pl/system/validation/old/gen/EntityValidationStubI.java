/*
 * Declares the EntityValidation entity's type reference and one property descriptor per stored
 * property, together with the accessor contract that EntityValidationStub fulfils. Each descriptor
 * is built from TYPE and a property name. The stub calls get() on a descriptor each time it reads
 * or writes that property. The kind of descriptor follows the property's shape: column caches for
 * scalars, array caches for the two issue collections, and a link cache for the owning result.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.validation.old.EntityValidation;
import com.elnovio.pl.system.validation.old.FieldValidation;
import com.elnovio.pl.system.validation.old.GeneralValidation;
import com.elnovio.pl.system.validation.old.ValidationResult;

import gw.entity.EntityName;

/**
 * EntityValidation stub interface.
 */
@EntityName ( name = "entity.EntityValidation" )
public interface EntityValidationStubI extends VersionableBean {
  // Interface fields initialize in textual order, and every descriptor below is built from TYPE,
  // so TYPE must stay declared first.
  EntityIntrinsicTypeReference<EntityValidation> TYPE = new EntityIntrinsicTypeReference<EntityValidation>("entity.EntityValidation");
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(EntityValidationStubI.TYPE, "BeanVersion");
  ColumnPropertyInfoCache ENTITYID_PROP = new ColumnPropertyInfoCache(EntityValidationStubI.TYPE, "EntityId");
  ColumnPropertyInfoCache ENTITYTYPE_PROP = new ColumnPropertyInfoCache(EntityValidationStubI.TYPE, "EntityType");
  // Both array descriptors back the add, remove and get methods for their collections, and their
  // names must match the entity's property names.
  ArrayPropertyInfoCache FIELDVALIDATIONS_PROP = new ArrayPropertyInfoCache(EntityValidationStubI.TYPE, "FieldValidations");
  ArrayPropertyInfoCache GENERALVALIDATIONS_PROP = new ArrayPropertyInfoCache(EntityValidationStubI.TYPE, "GeneralValidations");
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(EntityValidationStubI.TYPE, "ID");
  // The one link property, read both as a Key and as a ValidationResult bean.
  LinkPropertyInfoCache OWNINGVALIDATIONRESULT_PROP = new LinkPropertyInfoCache(EntityValidationStubI.TYPE, "OwningValidationResult");
  Integer getEntityId();
  void setEntityId(Integer value);
  String getEntityType();
  void setEntityType(String value);
  // This returns only the key of the owning result, and the next method returns the result bean
  // itself.
  Key getOwningValidationResultID();
  ValidationResult getOwningValidationResult();
  void setOwningValidationResult(final ValidationResult value);
  void mergeImportedOwningValidationResult(final ValidationResult value);
  FieldValidation[] getFieldValidations();
  void addToFieldValidations(final FieldValidation element);
  // Removal by Key and removal by element are both offered, and the stub resolves the key through
  // the bundle.
  void removeFromFieldValidations(final Key elementID);
  void removeFromFieldValidations(final FieldValidation element);
  GeneralValidation[] getGeneralValidations();
  void addToGeneralValidations(final GeneralValidation element);
  void removeFromGeneralValidations(final Key elementID);
  void removeFromGeneralValidations(final GeneralValidation element);
}
