/*
 * Declares FieldValidation as both a SubtypeBean and a ValidationIssue, giving its type reference,
 * the column descriptors for BadValue and FieldName, and their accessors.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.validation.old.FieldValidation;
import com.elnovio.pl.system.validation.old.ValidationIssue;

import gw.entity.EntityName;

/**
 * FieldValidation stub interface.
 */
@EntityName ( name = "entity.FieldValidation" )
public interface FieldValidationStubI extends SubtypeBean, ValidationIssue {
  // TYPE precedes the two descriptors because each descriptor is built from it, and interface
  // fields initialize in order.
  EntityIntrinsicTypeReference<FieldValidation> TYPE = new EntityIntrinsicTypeReference<FieldValidation>("entity.FieldValidation");
  ColumnPropertyInfoCache BADVALUE_PROP = new ColumnPropertyInfoCache(FieldValidationStubI.TYPE, "BadValue");
  ColumnPropertyInfoCache FIELDNAME_PROP = new ColumnPropertyInfoCache(FieldValidationStubI.TYPE, "FieldName");
  String getBadValue();
  void setBadValue(String value);
  String getFieldName();
  void setFieldName(String value);
}
