package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBStatisticsWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DBStatisticsWorkItem extends Editable {
  EntityTypeReference<DBStatisticsWorkItem> TYPE = new EntityIntrinsicTypeReference<DBStatisticsWorkItem>("entity.DBStatisticsWorkItem");

  long getDBUpdateStatsID();

  java.sql.Blob getData();

  void setData(java.sql.Blob value);
}
