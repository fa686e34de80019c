package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.system.entity.SubtypeBean;

import gw.entity.EntityName;

/**
 * This entity name must match the string given to TYPE below.
 */
@EntityName (name = "entity.DeleteUpdateOp")
public interface DeleteUpdateOpStubI extends SubtypeBean, UpdateOp {
  
  // Every property cache in this interface is bound to this TYPE, so the name here and in the
  // annotation must change together.
  static final EntityIntrinsicTypeReference<DeleteUpdateOp> TYPE = new EntityIntrinsicTypeReference<DeleteUpdateOp>("entity.DeleteUpdateOp");
  
  /**
   * The name of the entity type.
   */
  static final ColumnPropertyInfoCache ENTITYTYPENAME_PROP = new ColumnPropertyInfoCache(DeleteUpdateOpStubI.TYPE, "EntityTypeName");

  /**
   * The name of the entity type.
   */
  
  String getEntityTypeName();

  // Paired with getEntityTypeName; both go through ENTITYTYPENAME_PROP.
  void setEntityTypeName(String value);

  /**
   * The unique ID of the object.
   */
  static final ColumnPropertyInfoCache OBJECTUID_PROP = new ColumnPropertyInfoCache(DeleteUpdateOpStubI.TYPE, "ObjectUId");

  /**
   * The unique ID of the object.
   */
  
  String getObjectUId();

  void setObjectUId(String value);

  /**
   * The ID of the UpdateBatch this operation is to be processed in.
   */
  static final LinkPropertyInfoCache UPDATEBATCH_PROP = new LinkPropertyInfoCache(DeleteUpdateOpStubI.TYPE, "UpdateBatch");

  /**
   * The ID of the UpdateBatch this operation is to be processed in.
   */
  
  Key getUpdateBatchID();

  /**
   * The UpdateBatch this operation is to be processed in.
   */
  
  UpdateBatch getUpdateBatch();

  // Writes the link that getUpdateBatchID reads back as a Key.
  void setUpdateBatch(UpdateBatch value);
  
  // Merges an imported batch into the UpdateBatch link.
  void mergeImportedUpdateBatch(UpdateBatch value);
  
  
}
