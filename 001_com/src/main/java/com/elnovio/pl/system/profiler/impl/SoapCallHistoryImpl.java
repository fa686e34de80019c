/*
 * Holds the profiler history for one SOAP call. Its name is built from the start time and the
 * service and operation names. Its analysis data is built lazily from the single stack that
 * SoapProfiler extracts for this record.
 */
package com.elnovio.pl.system.profiler.impl;

import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.system.profiler.SoapCallHistory;
import com.elnovio.pl.system.profiler.gen.SoapCallHistoryStub;
import com.elnovio.pl.system.webservices.SoapProfiler;

import gw.api.profiler.ProfilerStack;
import gw.util.concurrent.LazyVar;

import java.text.SimpleDateFormat;

public class SoapCallHistoryImpl
    extends SoapCallHistoryStub
    implements SoapCallHistory 
{

  private final LazyVar<ProfilerAnalysisData> _profilerAnalysisData = new LazyVar<ProfilerAnalysisData>() {
    protected ProfilerAnalysisData init() {
      ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
      // With no stored profiler data, no stack is added and an empty ProfilerAnalysisData is
      // returned.
      if ( getProfilerData() != null ) {
        ProfilerStack profilerStack = SoapProfiler.getProfilerStack( SoapCallHistoryImpl.this );
        profilerAnalysisData.addProfilerStack( profilerStack );
      }
      return profilerAnalysisData;
    }
  };

  public String getName() {
    // A fresh SimpleDateFormat is made on each call because that class is not safe to share across
    // threads.
    SimpleDateFormat timeFmt = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
    return timeFmt.format( getStartDate() ) + " " + SoapProfiler.createCallName( getServiceName(), getOperationName() ) + " profiler session";
  }

  protected ProfilerAnalysisData getProfilerAnalysisData() {
    return _profilerAnalysisData.get();
  }
}
