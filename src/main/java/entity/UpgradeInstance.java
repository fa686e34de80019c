/*
 * Declares the typed interface for a keyable upgrade-run entity: its type reference, column
 * property caches and accessors. The accessors cover timing, status flags, source and target
 * version numbers, deferred-task counts, and arrays of child records. `UpgradeRowCount` and
 * `UpgradeTableRegistry` each link back to an instance through their `UpgradeInstance` property.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeInstance entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeInstance extends KeyableBean, com.elnovio.pl.domain.upgrader.UpgradeInstancePublicMethods {
  /**
   * Interface fields are implicitly static and initialize in textual order. `TYPE` therefore has
   * to come first, because each cache below is built from it.
   */
  EntityTypeReference<UpgradeInstance> TYPE = new EntityIntrinsicTypeReference<UpgradeInstance>("entity.UpgradeInstance");
  /**
   * Each cache resolves a column by its exact name string, casing included.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BACKEDOUT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BackedOut");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATABASEENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DatabaseEndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATABASESTARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DatabaseStartTime");
  /**
   * Backs the boolean pair `isDefdTasksCompleted`/`setDefdTasksCompleted`. The numeric counts
   * `getNumDefdTasksCompleted` and `getTotalNumDefdTasks` have no property constant here.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DEFDTASKSCOMPLETED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DefdTasksCompleted");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECDURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecDuration");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FAILED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Failed");
  /**
   * Named "ID", while `UpgradeDatamodelInfo` names its key column "Id"; lookups must use each
   * entity's own spelling.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * No accessor here reads this column; it is reachable only through the property reference.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RESUMED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Resumed");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REVERSEMIGRATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReverseMigration");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROLLING_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Rolling");
  /**
   * Most source and target names after the first letter are lowercase. The build-version columns
   * use camel case ("SourceBuildVersion", "TargetBuildVersion"), so copy each string exactly.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEAPPMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Sourceappmajorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEAPPMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Sourceappminorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEBUILDVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SourceBuildVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEEXTENSIONSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Sourceextensionsversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEPLMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Sourceplmajorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SOURCEPLMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Sourceplminorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETAPPMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetappmajorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETAPPMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetappminorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETBUILDVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TargetBuildVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETCHECKSUM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetchecksum");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETEXTENSIONSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetextensionsversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETPLMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetplmajorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TARGETPLMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Targetplminorversion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATESTATISTICS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateStatistics");

  /**
   * The four array getters return child record sets for this upgrade run.
   */
  UpgradeVTDBMSDump[] getDBMSDumps();

  java.util.Date getDatabaseEndTime();

  java.util.Date getDatabaseStartTime();

  /**
   * Boxed, so a run with no recorded duration can return null.
   */
  Integer getExecDuration();

  /**
   * Returns a primitive `int`. `getTotalNumDefdTasks` returns a boxed `Integer`, which may be
   * null.
   */
  int getNumDefdTasksCompleted();

  String getSourceBuildVersion();

  String getTargetBuildVersion();

  Integer getTotalNumDefdTasks();

  UpgradeDBStorageSet[] getUpgradeDBStorageSets();

  UpgradeRowCount[] getUpgradeRowCounts();

  UpgradeTableRegistry[] getUpgradeTableRegistries();

  boolean isBackedOut();

  boolean isDefdTasksCompleted();

  boolean isFailed();

  boolean isResumed();

  boolean isReverseMigration();

  boolean isRolling();

  /**
   * Boxed `Boolean`, unlike the primitive flags above, so callers must handle null.
   */
  Boolean isUpdateStatistics();

  void setDefdTasksCompleted(boolean value);

  void setNumDefdTasksCompleted(int value);

  /**
   * Takes a primitive, so the total cannot be cleared to null through this setter.
   */
  void setTotalNumDefdTasks(int value);

  /**
   * The name keeps the same casing as the "Targetchecksum" column string.
   */
  String getTargetchecksum();
}
