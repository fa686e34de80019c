package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The StartablePluginHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface StartablePluginHistory extends Editable {
  EntityTypeReference<StartablePluginHistory> TYPE = new EntityIntrinsicTypeReference<StartablePluginHistory>("entity.StartablePluginHistory");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COMPLETEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompleteDate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLUGINNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PluginName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDate");

  java.util.Date getCompleteDate();

  String getName();

  String getPluginName();

  java.sql.Blob getProfilerData();

  String getServerId();

  java.util.Date getStartDate();

  void setPluginName(String value);

  void setServerId(String value);
}
