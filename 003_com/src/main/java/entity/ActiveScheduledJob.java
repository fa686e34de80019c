package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ActiveScheduledJob entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ActiveScheduledJob extends Editable {
  EntityTypeReference<ActiveScheduledJob> TYPE = new EntityIntrinsicTypeReference<ActiveScheduledJob>("entity.ActiveScheduledJob");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> JOBSTARTED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "JobStarted");

  long getJobStarted();

  typekey.BatchProcessType getProcessType();

  String getServerId();

  void setJobStarted(long value);

  void setServerId(String value);
}
