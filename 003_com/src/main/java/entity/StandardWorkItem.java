package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The StandardWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface StandardWorkItem extends Editable {
  EntityTypeReference<StandardWorkItem> TYPE = new EntityIntrinsicTypeReference<StandardWorkItem>("entity.StandardWorkItem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUEUETYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "QueueType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Status");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGET_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Target");

  long getTarget();

  void initialize();

  void setQueueType(typekey.BatchProcessType value);

  void setTarget(long value);
}
