/*
 * Gives a delete operation the same accessors as the create stub: the entity type name and object
 * UId as plain strings, and the batch link as either a Key or a loaded UpdateBatch. Each accessor
 * fetches its property cache through get() and passes it to the inherited field-value methods.
 * Only the subtype methods differ, by the entity type they key on.
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.impl.UpdateOpImpl;

/**
 * An entity change operation which was to delete an existing object.
 */
@SuppressWarnings({"UnusedDeclaration", "serial"})
public abstract class DeleteUpdateOpStub extends UpdateOpImpl implements DeleteUpdateOpStubI
{

  /**
   * The name of the entity type.
   */

  @Override
  public String getEntityTypeName()
  {
    return (String) getFieldValueForCodegen(ENTITYTYPENAME_PROP.get());
  }
  
  @Override
  public void setEntityTypeName (String value)
  {
    setFieldValueForCodegen(ENTITYTYPENAME_PROP.get(), value);
  }

  /**
   * The unique ID of the object.
   */

  @Override
  public String getObjectUId()
  {
    return (String) getFieldValueForCodegen(OBJECTUID_PROP.get());
  }
  
  @Override
  public void setObjectUId (String value)
  {
    setFieldValueForCodegen(OBJECTUID_PROP.get(), value);
  }

  /**
   * The ID of the UpdateBatch this operation is to be processed in.
   */

  @Override
  public Key getUpdateBatchID()
  {
    // The same link property serves both getters; leaving out the true flag and casting to Key
    // yields just the batch identifier.
    return (Key) getFieldValue(UPDATEBATCH_PROP.get());
  }
  
  @Override
  public UpdateBatch getUpdateBatch()
  {
    return
      (UpdateBatch)
      getFieldValue(UPDATEBATCH_PROP.get(), true);
  }
  
  @Override
  public void setUpdateBatch(UpdateBatch value)
  {
    // Writes the link with the same true flag used when reading the bean.
    setFieldValue(UPDATEBATCH_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedUpdateBatch(UpdateBatch value) {
    // Takes an imported batch through the merge path for foreign-key beans instead of a plain set.
    mergeForeignKeyBean(UPDATEBATCH_PROP.get(), value);
  }
  
  //------------------------------------------------------------------------
  // SubtypeBean
  //------------------------------------------------------------------------

  @Override
  public SubtypeKey getSubtype() {
    // Keyed by DeleteUpdateOp's type, so reads and writes of the subtype use that entity's entry
    // of the dynamic property.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(DeleteUpdateOp.TYPE.get()));
  }
  
  @Override
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(DeleteUpdateOp.TYPE.get()), key);
  }
  
  
}
