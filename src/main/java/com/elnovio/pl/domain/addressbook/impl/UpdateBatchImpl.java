package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.CreateUpdateOp;
import entity.DeleteUpdateOp;
import entity.FieldChangeUpdateOp;
import entity.UpdateBatch;
import entity.UpdateOp;
import entity.Versionable;

public class UpdateBatchImpl extends AbstractVersionableBeanProxy implements UpdateBatchInternalMethods {
  public UpdateBatchImpl(UpdateBatch owner) {
    super(owner);
  }

  @Override
  protected UpdateBatch getOwner() {
    return (UpdateBatch) super.getOwner();
  }

  /**
   * The counter belongs to each instance and starts at 1, so temporary IDs are unique only within
   * one batch.
   */
  private int _currentTempId = 1;

  public static final String TEMP_ID_PREFIX="UpdateBatchTempId:";

  /****
   * Add CreateUpdateOp to UpdateBatch
   * @param bean New object to be added
   * @return addressBookUID for the new object
   */
  @Override
  public String addCreateObjectUpdateOperation(Versionable bean) {

    //Construct a temporary object ID
    String objectTypeName = bean.getIntrinsicType().getRelativeName();
    // Post-increment: the first call uses 1, giving "UpdateBatchTempId:1", and the next call uses
    // 2.
    String  addressBookUID= TEMP_ID_PREFIX + _currentTempId++;

    // An existing public ID is kept. The temporary ID becomes the public ID only when none is set.
    if(bean.getPublicID() == null) {
      bean.setPublicID(addressBookUID);
    }

    // With no prior public ID, the first call returns "UpdateBatchTempId:1<UpdateBatchTempId:1>".
    // Later field-change and delete ops for this object must use this full returned string.
    addressBookUID += "<" + bean.getPublicID() + ">";

    //Create operation
    CreateUpdateOp createUpdateOp = new CreateUpdateOp(getOwner().getBundle());
    // The op is created in the owning batch's bundle, so it is committed along with the batch.
    createUpdateOp.setObjectUId(addressBookUID);
    createUpdateOp.setEntityTypeName(objectTypeName);
    getOwner().addToCreateUpdateOps(createUpdateOp);
    return addressBookUID;
  }

  /****
   * Add FieldChangeUpdateOp to UpdateBatch
   * @param objectUId ID of the object for which the field is being updated
   * @param objectTypeName The entity type name of the object
   * @param field Field to be updated
   * @param value New field value
   */
  @Override
  public void addFieldChangeUpdateOperation(String objectUId, String objectTypeName, String field, String value){
    FieldChangeUpdateOp fieldChangeUpdateOp = new FieldChangeUpdateOp(getOwner().getBundle());
    fieldChangeUpdateOp.setObjectUId(objectUId);
    fieldChangeUpdateOp.setEntityTypeName(objectTypeName);
    fieldChangeUpdateOp.setField(field);
    fieldChangeUpdateOp.setValue(value);
    getOwner().addToFieldChangeUpdateOps(fieldChangeUpdateOp);
  }

  /****
   * Add DeleteUpdateOp to UpdateBatch
   * @param objectUId ID of the object to be removed
   * @param objectTypeName The entity type name of the object
   */
  @Override
  public void addRemoveObjectUpdateOperation(String objectUId, String objectTypeName){
    DeleteUpdateOp deleteUpdateOp = new DeleteUpdateOp(getOwner().getBundle());
    deleteUpdateOp.setObjectUId(objectUId);
    deleteUpdateOp.setEntityTypeName(objectTypeName);
    getOwner().addToDeleteUpdateOps(deleteUpdateOp);
  }

  @Override
  public String toDebugString() {
    // Sections always appear in the order create, delete, field change, whatever order the ops
    // were added in.
    return "\nCreateUpdateOps:\n" + opsToDebugString(getOwner().getCreateUpdateOps()) +
              "\nDeleteUpdateOps:\n" + opsToDebugString(getOwner().getDeleteUpdateOps()) +
              "\nFieldChangeUpdateOps:\n" + opsToDebugString(getOwner().getFieldChangeUpdateOps());
  }

  /**
   * Writes one tab-indented line per op using its toString. An empty array yields an empty string.
   */
  private String opsToDebugString(UpdateOp[] ops) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ops.length; i++) {
      UpdateOp op = ops[i];
      sb.append("\t" + op + "\n");
    }
    return sb.toString();
  }

}
