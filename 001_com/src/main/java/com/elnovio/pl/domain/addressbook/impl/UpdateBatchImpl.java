/*
 * Builds an update batch out of operation entities. Each add method creates a create, field-change
 * or delete operation in the batch's own bundle, fills in the object UID and entity type name, and
 * attaches it through the matching addTo method. A create operation gets a temporary UID generated
 * here, and that UID is returned to the caller. toDebugString prints the three collections in the
 * order create, delete, field change.
 */
package com.elnovio.pl.domain.addressbook.impl;

import com.elnovio.pl.domain.addressbook.CreateUpdateOp;
import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.domain.addressbook.gen.UpdateBatchStub;

public class UpdateBatchImpl
    extends UpdateBatchStub
    implements UpdateBatch
{
  /**
   * Counter for temporary UIDs, held only in this object. It starts at 1, so the first create
   * yields UpdateBatchTempId:1 and the second UpdateBatchTempId:2.
   */
  private int _currentTempId = 1 ;
  public static final String TEMP_ID_PREFIX = "UpdateBatchTempId:" ;

  public String addCreateObjectUpdateOperation(String objectTypeName)
  {
    // The post-increment uses the current value and then bumps it, so each create on this instance
    // gets a distinct UID.
    String addressBookUID = TEMP_ID_PREFIX + _currentTempId++ ;
    // Creating in getBundle() places the new operation in the same bundle as the batch.
    CreateUpdateOp createUpdateOp = CreateUpdateOp.TYPE.newInstance(getBundle());
    createUpdateOp.setObjectUId(addressBookUID);
    createUpdateOp.setEntityTypeName(objectTypeName);
    addToCreateUpdateOps(createUpdateOp);
    return addressBookUID ;
  }

  public void addFieldChangeUpdateOperation(String objectUId,
                                            String objectTypeName,
                                            String field,
                                            String value)
  {
    FieldChangeUpdateOp fieldChangeUpdateOp = FieldChangeUpdateOp.TYPE.newInstance(getBundle());
    fieldChangeUpdateOp.setObjectUId(objectUId);
    fieldChangeUpdateOp.setEntityTypeName(objectTypeName);
    fieldChangeUpdateOp.setField(field);
    fieldChangeUpdateOp.setValue(value);
    addToFieldChangeUpdateOps(fieldChangeUpdateOp);
  }

  public void addRemoveObjectUpdateOperation(String objectUId, String objectTypeName)
  {
    DeleteUpdateOp deleteUpdateOp = DeleteUpdateOp.TYPE.newInstance(getBundle());
    deleteUpdateOp.setObjectUId(objectUId);
    deleteUpdateOp.setEntityTypeName(objectTypeName);
    addToDeleteUpdateOps(deleteUpdateOp);
  }

  public String toDebugString()
  {
    return "\n"
           + "CreateUpdateOps:\n" + opsToDebugString(getCreateUpdateOps())
           + "\nDeleteUpdateOps:\n" + opsToDebugString(getDeleteUpdateOps())
           + "\nFieldChangeUpdateOps:\n" + opsToDebugString(getFieldChangeUpdateOps());
  }

  /**
   * Renders each op with its toString on its own tab-indented line. An empty array yields an empty
   * string.
   */
  private String opsToDebugString(UpdateOp[] ops)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ops.length; i++)
    {
      UpdateOp op = ops[i];
      sb.append("\t" + op + "\n");
    }
    return sb.toString();
  }
}
