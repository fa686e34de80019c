/*
 * Implements the accessors of a create operation by sending every read and write through the
 * inherited field-value methods, each keyed by a property cache constant that is resolved with
 * get() at call time. The two plain string columns use the codegen variants. The link to the
 * owning batch comes out of one property in two forms, a raw Key or a loaded UpdateBatch.
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.CreateUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.impl.UpdateOpImpl;

/**
 * An entity change operation which was to create a new object.
 */
@SuppressWarnings({"UnusedDeclaration", "serial"})
public abstract class CreateUpdateOpStub extends UpdateOpImpl implements CreateUpdateOpStubI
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
    // Reads the same link property as getUpdateBatch but without the true flag, and casts the
    // result to Key, so callers receive only the identifier of the batch.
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
    // The true flag matches the one passed by getUpdateBatch, so setter and bean getter work on
    // the link in the same mode.
    setFieldValue(UPDATEBATCH_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedUpdateBatch(UpdateBatch value) {
    // Imported batches go through mergeForeignKeyBean rather than setFieldValue, so they are not
    // assigned like a locally chosen batch.
    mergeForeignKeyBean(UPDATEBATCH_PROP.get(), value);
  }
  
  //------------------------------------------------------------------------
  // SubtypeBean
  //------------------------------------------------------------------------

  @Override
  public SubtypeKey getSubtype() {
    // The subtype property is looked up with CreateUpdateOp's type, so the key read here is the
    // one registered for that entity.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(CreateUpdateOp.TYPE.get()));
  }
  
  @Override
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(CreateUpdateOp.TYPE.get()), key);
  }
  
  
}
