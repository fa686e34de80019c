/*
 * Package-private column accessors that IColumnNode adds on top of IFieldNode: storage type, data
 * type, default value, auto-increment, denormalization and linguistic-search settings, and
 * required, nullability, event and scaling flags.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.datatype.IDataType;

interface IColumnNodeMethods {
  String getAutoIncrement();

  String getDenormFieldName();

  boolean isSupportsLinguisticSearch();

  String getType();

  String getDefault();

  boolean isSoapNullok();

  boolean isIgnoreForEvents();

  boolean isScalable();

  IDataType getDataType();

  boolean requiresLinguisticTransform();

  boolean isRequired();
}
