/*
 * Declares the ProfilerConfig entity contract on top of the subtype and versionable bean
 * interfaces. It holds the entity type reference, one column handle per persisted column, and the
 * accessor signatures that ProfilerConfigStub implements. Every handle pairs TYPE with a column
 * name, so each name must match a column of the entity.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.profiler.ProfilerConfig;

import gw.entity.EntityName;

@EntityName(name="entity.ProfilerConfig")
public interface ProfilerConfigStubI  extends SubtypeBean,VersionableBean {
  public static final EntityIntrinsicTypeReference<ProfilerConfig> TYPE = new EntityIntrinsicTypeReference<ProfilerConfig>("entity.ProfilerConfig");
  /**
   * BeanVersion and ID have handles but no accessors in this interface.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache DBMSCOUNTERTHRESHOLDMS_PROP = new ColumnPropertyInfoCache(TYPE, "DbmsCounterThresholdMs");
  public static final ColumnPropertyInfoCache DIFFDBMSCOUNTERS_PROP = new ColumnPropertyInfoCache(TYPE, "DiffDbmsCounters");
  public static final ColumnPropertyInfoCache ENTRYPOINT_PROP = new ColumnPropertyInfoCache(TYPE, "EntryPoint");
  public static final ColumnPropertyInfoCache EXTENDEDQUERYTRACING_PROP = new ColumnPropertyInfoCache(TYPE, "ExtendedQueryTracing");
  public static final ColumnPropertyInfoCache HIRESCLOCK_PROP = new ColumnPropertyInfoCache(TYPE, "HiResClock");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache PROFILERENABLED_PROP = new ColumnPropertyInfoCache(TYPE, "ProfilerEnabled");
  public static final ColumnPropertyInfoCache QUERYOPTIMIZERTRACING_PROP = new ColumnPropertyInfoCache(TYPE, "QueryOptimizerTracing");
  public static final ColumnPropertyInfoCache STACKTRACETRACKING_PROP = new ColumnPropertyInfoCache(TYPE, "StackTraceTracking");

  
  /**
   * Integer, not int, so the value may be absent.
   */
  public Integer getDbmsCounterThresholdMs();
  public void setDbmsCounterThresholdMs(Integer value);

    /**
     True if differential DBMS counters should be reported.
     */
  public Boolean isDiffDbmsCounters();
  public void setDiffDbmsCounters(Boolean value);

  
  /**
   * The entry point is a free-form String with no format enforced here.
   */
  public String getEntryPoint();
  public void setEntryPoint(String value);

  
  /**
   * Like every switch here, this is declared as Boolean, so callers must handle null before
   * unboxing.
   */
  public Boolean isExtendedQueryTracing();
  public void setExtendedQueryTracing(Boolean value);

  
  public Boolean isHiResClock();
  public void setHiResClock(Boolean value);

  
  /**
   * Declared alongside the other switches, with no link between them in this interface.
   */
  public Boolean isProfilerEnabled();
  public void setProfilerEnabled(Boolean value);

  
  public Boolean isQueryOptimizerTracing();
  public void setQueryOptimizerTracing(Boolean value);

  
  public Boolean isStackTraceTracking();
  public void setStackTraceTracking(Boolean value);
}
