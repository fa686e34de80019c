package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.impl.UpdateOpImpl;

/**
 * An entity change operation which was to change a field on an existing object.
 */
@SuppressWarnings({"UnusedDeclaration", "serial"})
public abstract class FieldChangeUpdateOpStub extends UpdateOpImpl implements FieldChangeUpdateOpStubI
{

  /**
   * The name of the entity type.
   */

  @Override
  public String getEntityTypeName()
  {
    // Entity type name is a String column reached only through ENTITYTYPENAME_PROP.
    return (String) getFieldValueForCodegen(ENTITYTYPENAME_PROP.get());
  }
  
  @Override
  public void setEntityTypeName (String value)
  {
    setFieldValueForCodegen(ENTITYTYPENAME_PROP.get(), value);
  }

  /**
   * The name of the entity field to change.
   */

  @Override
  public String getField()
  {
    // Field and Value are separate String columns; nothing here checks that Value suits the field
    // that Field names.
    return (String) getFieldValueForCodegen(FIELD_PROP.get());
  }
  
  @Override
  public void setField (String value)
  {
    setFieldValueForCodegen(FIELD_PROP.get(), value);
  }

  /**
   * The unique ID of the object.
   */

  @Override
  public String getObjectUId()
  {
    // The object's unique ID is stored as a String, not as a Key.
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
    // Returns the stored Key of the batch; getUpdateBatch reads the same property with a true flag
    // and casts to UpdateBatch.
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
    setFieldValue(UPDATEBATCH_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedUpdateBatch(UpdateBatch value) {
    // Merges an imported batch into the link that setUpdateBatch writes.
    mergeForeignKeyBean(UPDATEBATCH_PROP.get(), value);
  }
  
  /**
   * The new value for the given field, as a String.
   */

  @Override
  public String getValue()
  {
    // The new value stays a String here; any conversion to the field's own type happens elsewhere.
    return (String) getFieldValueForCodegen(VALUE_PROP.get());
  }
  
  @Override
  public void setValue (String value)
  {
    setFieldValueForCodegen(VALUE_PROP.get(), value);
  }

  //------------------------------------------------------------------------
  // SubtypeBean
  //------------------------------------------------------------------------

  @Override
  public SubtypeKey getSubtype() {
    // Subtype column is addressed by FieldChangeUpdateOp's type; getter and setter must pass the
    // same type.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(FieldChangeUpdateOp.TYPE.get()));
  }
  
  @Override
  public void setSubtype(SubtypeKey key) {
    setFieldValue(SUBTYPE_DYNPROP.get(FieldChangeUpdateOp.TYPE.get()), key);
  }
  
  
}
