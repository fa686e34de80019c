/*
 * Declares the ValidationIssue entity, which is both a SubtypeBean and a VersionableBean. It holds
 * the entity's type reference, a descriptor for each property, and the accessor contract used by
 * ValidationIssueStub. Descriptor kinds follow the property shape: column caches for strings,
 * typekey caches for Level and Type, and a link cache for EntityValidation. The FieldValidation
 * and GeneralValidation interfaces extend ValidationIssue.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.ValidationIssueType;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.system.validation.old.EntityValidation;
import com.elnovio.pl.system.validation.old.ValidationIssue;

import gw.entity.EntityName;

/**
 * ValidationIssue stub interface.
 */
@EntityName ( name = "entity.ValidationIssue" )
public interface ValidationIssueStubI extends SubtypeBean, VersionableBean {
  // TYPE is declared first because every descriptor below is built from it during in-order
  // interface initialization.
  EntityIntrinsicTypeReference<ValidationIssue> TYPE = new EntityIntrinsicTypeReference<ValidationIssue>("entity.ValidationIssue");
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(ValidationIssueStubI.TYPE, "BeanVersion");
  // The link is read and written both as a Key and as an EntityValidation bean.
  LinkPropertyInfoCache ENTITYVALIDATION_PROP = new LinkPropertyInfoCache(ValidationIssueStubI.TYPE, "EntityValidation");
  ColumnPropertyInfoCache FLOWSTEPID_PROP = new ColumnPropertyInfoCache(ValidationIssueStubI.TYPE, "FlowStepId");
  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(ValidationIssueStubI.TYPE, "ID");
  // The typekey cache holds a ValidationLevel value, which the stub reads back as that type.
  TypekeyPropertyInfoCache LEVEL_PROP = new TypekeyPropertyInfoCache(ValidationIssueStubI.TYPE, "Level");
  ColumnPropertyInfoCache REASON_PROP = new ColumnPropertyInfoCache(ValidationIssueStubI.TYPE, "Reason");
  // TYPE_PROP describes the Type column and is a different constant from the entity reference
  // TYPE. The stub's getType and setType use TYPE_PROP.
  TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(ValidationIssueStubI.TYPE, "Type");
  Key getEntityValidationID();
  void setEntityValidationID(Key value);
  EntityValidation getEntityValidation();
  void setEntityValidation(final EntityValidation value);
  void mergeImportedEntityValidation(final EntityValidation value);
  String getFlowStepId();
  void setFlowStepId(String value);
  ValidationLevel getLevel();
  void setLevel(ValidationLevel value);
  String getReason();
  void setReason(String value);
  ValidationIssueType getType();
  void setType(ValidationIssueType value);
}
