/*
 * Declares the profiler configuration entity as an interface over Editable. It carries a type
 * reference looked up by entity name and property references for EntryPoint, ProfilerEnabled and
 * Subtype. It also declares typed getters and setters for the threshold, tracing and clock
 * settings.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ProfilerConfig extends Editable {
  /**
   * Interface constants are implicitly public static final. TYPE is initialized before the
   * property references that are built from it.
   */
  EntityTypeReference<ProfilerConfig> TYPE = new EntityIntrinsicTypeReference<ProfilerConfig>("entity.ProfilerConfig");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENTRYPOINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EntryPoint");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERENABLED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerEnabled");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Subtype");

  Integer getDbmsCounterThresholdMs();

  String getEntryPoint();

  typekey.ProfilerConfig getSubtype();

  Boolean isDiffDbmsCounters();

  Boolean isExtendedQueryTracing();

  Boolean isHiResClock();

  Boolean isProfilerEnabled();

  Boolean isQueryOptimizerTracing();

  Boolean isStackTraceTracking();

  /**
   * Takes a nullable Integer. The flag setters below take a primitive boolean, so they can never
   * store null, even though their getters return Boolean.
   */
  void setDbmsCounterThresholdMs(Integer value);

  void setDiffDbmsCounters(boolean value);

  void setEntryPoint(String value);

  void setExtendedQueryTracing(boolean value);

  void setHiResClock(boolean value);

  void setProfilerEnabled(boolean value);

  void setQueryOptimizerTracing(boolean value);

  void setStackTraceTracking(boolean value);
}
