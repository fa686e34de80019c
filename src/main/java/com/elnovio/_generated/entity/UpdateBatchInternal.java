/*
 * Declares the internal view of UpdateBatch and mixes in UpdateBatchInternalMethods. Create,
 * delete and field-change operations each get an add method that takes the specific op type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UpdateBatch entity, reached through UpdateBatchInternalAccess.
 */
public interface UpdateBatchInternal extends BeanInternal, Editable, com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods {
  void addToCreateUpdateOps(CreateUpdateOp value);
  void addToDeleteUpdateOps(DeleteUpdateOp value);
  void addToFieldChangeUpdateOps(FieldChangeUpdateOp value);
  void addToValidationWarningsToIgnore(ValidationWarning value);
  /**
   * The create, delete and field-change getters all return the general UpdateOp array. Ignored
   * validation warnings can only be added through this interface.
   */
  UpdateOp[] getCreateUpdateOps();
  UpdateOp[] getDeleteUpdateOps();
  UpdateOp[] getFieldChangeUpdateOps();
}
