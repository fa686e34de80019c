package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkQueueState entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkQueueState extends Editable {
  EntityTypeReference<WorkQueueState> TYPE = new EntityIntrinsicTypeReference<WorkQueueState>("entity.WorkQueueState");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Active");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKQUEUEID_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkQueueID");

  typekey.BatchProcessType getWorkQueueID();

  boolean isActive();

  void setActive(boolean value);

  void setWorkQueueID(typekey.BatchProcessType value);
}
