/*
 * Extends the public profiler data source with access to the raw profiler data as a Blob and a
 * per-session provider of DBMS report zip files, annotated as a public entity interface.
 */
package com.elnovio.commons.profiler;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.profiler.DbmsReportZipProvider;
import gw.api.profiler.ProfilerDataSource;
import gw.lang.Blob;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface ProfilerDataSourceInternal extends ProfilerDataSource {

  Blob getProfilerData();

  void setProfilerData(Blob blob);

  DbmsReportZipProvider getDbmsCounterZipProvider(String sessionId);

}
