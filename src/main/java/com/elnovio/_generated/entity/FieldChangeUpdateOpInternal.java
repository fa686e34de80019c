/*
 * Declares the internal view of a field-change update operation: four String properties, each with
 * a getter and a matching setter, added to BeanInternal and UpdateOp.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the FieldChangeUpdateOp entity, reached through FieldChangeUpdateOpInternalAccess.
 */
public interface FieldChangeUpdateOpInternal extends BeanInternal, UpdateOp {
  String getEntityTypeName();
  String getField();
  String getObjectUId();
  String getValue();
  /**
   * Each setter takes the same String type that its getter returns.
   */
  void setEntityTypeName(String value);
  void setField(String value);
  void setObjectUId(String value);
  void setValue(String value);
}
