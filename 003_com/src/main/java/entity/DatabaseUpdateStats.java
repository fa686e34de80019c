package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DatabaseUpdateStats entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DatabaseUpdateStats extends Editable {
  EntityTypeReference<DatabaseUpdateStats> TYPE = new EntityIntrinsicTypeReference<DatabaseUpdateStats>("entity.DatabaseUpdateStats");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  String getDescription();

  java.util.Date getEndTime();

  java.util.Date getStartTime();

  TableUpdateStats[] getTableUpdateStats();

  int getincrementalThresholdPercent();

  Object getupdateStatisticsSQL();

  boolean isIncremental();

  void setDescription(String value);

  void setEndTime(java.util.Date value);

  void setIncremental(boolean value);

  void setStartTime(java.util.Date value);

  void setincrementalThresholdPercent(int value);

  void setupdateStatisticsSQL(Object value);
}
