package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBConsistCheckRun entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DBConsistCheckRun extends Editable, com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods {
  EntityTypeReference<DBConsistCheckRun> TYPE = new EntityIntrinsicTypeReference<DBConsistCheckRun>("entity.DBConsistCheckRun");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TOTALNUMCHECKS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TotalNumChecks");

  String getDescription();

  java.math.BigDecimal getDuration();

  java.util.Date getEndTime();

  Integer getExtensionsSchemaVersion();

  Integer getMajorSchemaVersion();

  Integer getMinorSchemaVersion();

  int getNumberOfThreads();

  Integer getPlatformMajorSchemaVersion();

  Integer getPlatformMinorSchemaVersion();

  java.util.Date getStartTime();

  void setDescription(String value);

  void setDuration(java.math.BigDecimal value);

  void setEndTime(java.util.Date value);

  void setNumberOfThreads(int value);

  void setStartTime(java.util.Date value);

  void setTotalNumChecks(int value);
}
