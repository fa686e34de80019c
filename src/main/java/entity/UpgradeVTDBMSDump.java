/*
 * Declares a stored upgrade dump record as a read-only interface: a type reference, property
 * references for its columns and its link to an UpgradeInstance, and getters for the dump
 * contents, the action name and the timing values. Callers that need a property's metadata go
 * through the *_PROP constants, and callers that need values use the getters; this interface
 * declares no setters.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeVTDBMSDump entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeVTDBMSDump extends KeyableBean, com.elnovio.pl.domain.upgrader.UpgradeVTDBMSDumpPublicMethods {
  /**
   * Must stay above the *_PROP constants, because interface fields initialize in textual order and
   * each property reference is built from TYPE.
   */
  EntityTypeReference<UpgradeVTDBMSDump> TYPE = new EntityIntrinsicTypeReference<UpgradeVTDBMSDump>("entity.UpgradeVTDBMSDump");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CONTENTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Contents");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECDURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecDuration");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * This is a link property, unlike the five column properties around it, and getUpgradeInstance
   * returns the linked entity.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPGRADEINSTANCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeInstance");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VERSIONACTIONNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "VersionActionName");

  gw.lang.Blob getContents();

  String getVersionActionName();

  UpgradeInstance getUpgradeInstance();

  java.util.Date getStartTime();

  java.util.Date getEndTime();

  /**
   * Returns a boxed Integer, so it can be null, and unboxing it without a check would throw
   * NullPointerException.
   */
  Integer getExecDuration();
}
