package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedMessage entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface InstrumentedMessage extends Editable {
  EntityTypeReference<InstrumentedMessage> TYPE = new EntityIntrinsicTypeReference<InstrumentedMessage>("entity.InstrumentedMessage");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESTINATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DestinationID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  gw.pl.persistence.core.Key getDestinationID();

  java.util.Date getEndTime();

  String getName();

  java.sql.Blob getProfilerData();

  String getServerId();

  java.util.Date getStartTime();

  void setProfilerData(Object value);

  void setServerId(String value);
}
