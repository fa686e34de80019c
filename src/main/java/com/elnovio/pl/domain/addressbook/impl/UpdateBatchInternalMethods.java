package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Versionable;

/**
 * Internal service interface for UpdateBatch.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface UpdateBatchInternalMethods {

  /**
   * Add a new object to the UpdateBatch's createUpdateOps collection
   * @param bean object to be added
   * @return temporary object ID
   */
  public String addCreateObjectUpdateOperation(Versionable bean);

  /**
   * Generate a FieldChangeUpdateOp and add it to the UpdateBatch's fieldChangeUpdateOps collection
   * @param objectId id of the object to be updated
   * @param objectTypeName object type name
   * @param field field name
   * @param value new value
   */
  public void addFieldChangeUpdateOperation(String objectId, String objectTypeName, String field, String value);

  /**
   * Generate a DeleteUpdateOp and add it to the UpdateBatch's deleteUpdateOps collection
   * @param objectId the Id of the object to remove
   * @param type the type of this object to remove
   */
  public void addRemoveObjectUpdateOperation(String objectId, String type);

  /**
   * Return a presentation suitable for debugging.  May be verbose.
   * @return update batch in a string presentation
   */
  public String toDebugString();
}
