/*
 * Declares the stored data of one cluster member. This covers its server identity, build,
 * environment, roles, run level, connection and server start and stop times, planned shutdown,
 * user session count and a Blob of data. Constants name nine of these properties. Getters and
 * setters do not pair up fully: several times can only be read here, and ConfigFP can only be set.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ClusterMemberData entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ClusterMemberData extends Editable, com.elnovio.pl.domain.clusterinfo.ClusterMemberDataPublicMethods {
  EntityTypeReference<ClusterMemberData> TYPE = new EntityIntrinsicTypeReference<ClusterMemberData>("entity.ClusterMemberData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BGTASKSSTOPPED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BgTasksStopped");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONNECTIONSTOPPED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ConnectionStopped");
  /**
   * ID has a property constant but no accessor on this interface.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTUPDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastUpdate");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLANNEDSHUTDOWNINITIATED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlannedShutdownInitiated");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLANNEDSHUTDOWNTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlannedShutdownTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERSTARTED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerStarted");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Uuid");

  /**
   * BgTasksStopped, PlannedShutdownInitiated and PlannedShutdownTime are Dates that this interface
   * only lets callers read, with no setters.
   */
  java.util.Date getBgTasksStopped();

  String getBuild();

  String getCompatibilityWithSource();

  java.util.Date getConnectionStarted();

  java.util.Date getConnectionStopped();

  String getEnv();

  /**
   * LastUpdate is a BigDecimal, not a Date like the other time fields.
   */
  java.math.BigDecimal getLastUpdate();

  String getLogicalName();

  java.util.Date getPlannedShutdownInitiated();

  java.util.Date getPlannedShutdownTime();

  String getRunLevel();

  String getServerId();

  java.util.Date getServerStarted();

  /**
   * A primitive int, so no null can be read or written through these two accessors.
   */
  int getUserSessions();

  String getUuid();

  void setBuild(String value);

  void setCompatibilityWithSource(String value);

  /**
   * Write-only here: no getConfigFP is declared.
   */
  void setConfigFP(String value);

  void setConnectionStarted(java.util.Date value);

  void setConnectionStopped(java.util.Date value);

  void setEnv(String value);

  void setLastUpdate(java.math.BigDecimal value);

  void setLogicalName(String value);

  void setRunLevel(String value);

  void setServerStarted(java.util.Date value);

  void setUserSessions(int value);

  void setRoles(String value);

  void setServerId(String value);

  void setUuid(String value);

  String getRoles();

  /**
   * The payload is kept as a gw.lang.Blob with a getter and a setter; no property constant names
   * it.
   */
  gw.lang.Blob getData();

  void setData(gw.lang.Blob value);
}
