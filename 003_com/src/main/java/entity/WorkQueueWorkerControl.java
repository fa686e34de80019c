package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkQueueWorkerControl entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WorkQueueWorkerControl extends Editable {
  EntityTypeReference<WorkQueueWorkerControl> TYPE = new EntityIntrinsicTypeReference<WorkQueueWorkerControl>("entity.WorkQueueWorkerControl");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTEXECUTIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastExecutionTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOCKNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LockName");

  String getLockName();

  void setLastExecutionTime(java.util.Date value);

  void setLockName(String value);
}
