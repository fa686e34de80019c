package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.system.entity.SubtypeBean;

import gw.entity.EntityName;

/**
 * Must match the string passed to TYPE below.
 */
@EntityName (name = "entity.FieldChangeUpdateOp")
public interface FieldChangeUpdateOpStubI extends SubtypeBean, UpdateOp {
  
  // All property caches below are bound to this TYPE; renaming the entity means changing this
  // string and the annotation together.
  static final EntityIntrinsicTypeReference<FieldChangeUpdateOp> TYPE = new EntityIntrinsicTypeReference<FieldChangeUpdateOp>("entity.FieldChangeUpdateOp");
  
  /**
   * The name of the entity type.
   */
  static final ColumnPropertyInfoCache ENTITYTYPENAME_PROP = new ColumnPropertyInfoCache(FieldChangeUpdateOpStubI.TYPE, "EntityTypeName");

  /**
   * The name of the entity type.
   */
  
  String getEntityTypeName();

  // Writes the column that getEntityTypeName reads through ENTITYTYPENAME_PROP.
  void setEntityTypeName(String value);

  /**
   * The name of the entity field to change.
   */
  static final ColumnPropertyInfoCache FIELD_PROP = new ColumnPropertyInfoCache(FieldChangeUpdateOpStubI.TYPE, "Field");

  /**
   * The name of the entity field to change.
   */
  
  String getField();

  // Sets the name of the field to change; Value holds its new value.
  void setField(String value);

  /**
   * The unique ID of the object.
   */
  static final ColumnPropertyInfoCache OBJECTUID_PROP = new ColumnPropertyInfoCache(FieldChangeUpdateOpStubI.TYPE, "ObjectUId");

  /**
   * The unique ID of the object.
   */
  
  String getObjectUId();

  // Paired with getObjectUId on OBJECTUID_PROP.
  void setObjectUId(String value);

  /**
   * The ID of the UpdateBatch this operation is to be processed in.
   */
  static final LinkPropertyInfoCache UPDATEBATCH_PROP = new LinkPropertyInfoCache(FieldChangeUpdateOpStubI.TYPE, "UpdateBatch");

  /**
   * The ID of the UpdateBatch this operation is to be processed in.
   */
  
  Key getUpdateBatchID();

  /**
   * The UpdateBatch this operation is to be processed in.
   */
  
  UpdateBatch getUpdateBatch();

  // Writes the link that getUpdateBatchID returns as a Key.
  void setUpdateBatch(UpdateBatch value);
  
  // Merges an imported batch into the same link.
  void mergeImportedUpdateBatch(UpdateBatch value);
  
  /**
   * The new value for the given field, as a String.
   */
  static final ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(FieldChangeUpdateOpStubI.TYPE, "Value");

  /**
   * The new value for the given field, as a String.
   */
  
  String getValue();

  // Stored as a String whatever the type of the named field.
  void setValue(String value);
  
  
}
