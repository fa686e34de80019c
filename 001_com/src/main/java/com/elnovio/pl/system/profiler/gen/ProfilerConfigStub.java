/*
 * Typed accessors for ProfilerConfig settings: a threshold Integer, an entry point string, six
 * Boolean switches and the subtype. Each column property is read or written through the
 * versionable proxy's field accessors, using a handle from ProfilerConfigStubI, and then cast to
 * its type. The getters return wrapper types, so unboxing a null result into a primitive throws a
 * NullPointerException.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.profiler.ProfilerConfig;

public abstract class ProfilerConfigStub extends AbstractVersionableBeanProxy implements com.elnovio.pl.system.profiler.gen.ProfilerConfigStubI {

  public Integer getDbmsCounterThresholdMs() {
    return (Integer) getFieldValueForCodegen(DBMSCOUNTERTHRESHOLDMS_PROP.get());
  }
  
  public void setDbmsCounterThresholdMs(Integer value) {
    setFieldValueForCodegen(DBMSCOUNTERTHRESHOLDMS_PROP.get(),value);
  }
  
  /**
   * Boolean getters use the is prefix, matching the names declared in ProfilerConfigStubI.
   */
  public Boolean isDiffDbmsCounters() {
    return (Boolean) getFieldValueForCodegen(DIFFDBMSCOUNTERS_PROP.get());
  }
  
  public void setDiffDbmsCounters(Boolean value) {
    setFieldValueForCodegen(DIFFDBMSCOUNTERS_PROP.get(),value);
  }
  
  public String getEntryPoint() {
    return (String) getFieldValueForCodegen(ENTRYPOINT_PROP.get());
  }
  
  public void setEntryPoint(String value) {
    setFieldValueForCodegen(ENTRYPOINT_PROP.get(),value);
  }
  
  public Boolean isExtendedQueryTracing() {
    return (Boolean) getFieldValueForCodegen(EXTENDEDQUERYTRACING_PROP.get());
  }
  
  public void setExtendedQueryTracing(Boolean value) {
    setFieldValueForCodegen(EXTENDEDQUERYTRACING_PROP.get(),value);
  }
  
  public Boolean isHiResClock() {
    return (Boolean) getFieldValueForCodegen(HIRESCLOCK_PROP.get());
  }
  
  public void setHiResClock(Boolean value) {
    setFieldValueForCodegen(HIRESCLOCK_PROP.get(),value);
  }
  
  public Boolean isProfilerEnabled() {
    return (Boolean) getFieldValueForCodegen(PROFILERENABLED_PROP.get());
  }
  
  public void setProfilerEnabled(Boolean value) {
    setFieldValueForCodegen(PROFILERENABLED_PROP.get(),value);
  }
  
  public Boolean isQueryOptimizerTracing() {
    return (Boolean) getFieldValueForCodegen(QUERYOPTIMIZERTRACING_PROP.get());
  }
  
  public void setQueryOptimizerTracing(Boolean value) {
    setFieldValueForCodegen(QUERYOPTIMIZERTRACING_PROP.get(),value);
  }
  
  public Boolean isStackTraceTracking() {
    return (Boolean) getFieldValueForCodegen(STACKTRACETRACKING_PROP.get());
  }
  
  public void setStackTraceTracking(Boolean value) {
    setFieldValueForCodegen(STACKTRACETRACKING_PROP.get(),value);
  }
  
  public SubtypeKey getSubtype() {
    // The subtype handle is resolved for the ProfilerConfig entity type and is read through
    // getFieldValue, not the codegen accessor used for columns.
    return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(ProfilerConfig.TYPE.get()));
  }
  
  public void setSubtype(SubtypeKey value) {
    setFieldValue(SUBTYPE_DYNPROP.get(ProfilerConfig.TYPE.get()),value);
  }
  
}
