/*
 * Profiles one inbound SOAP operation under a call name made of the service name, '#' and the
 * operation name. isProfilingEnabled looks up the profiler config for that call name, creating an
 * all-off one if none exists, and reuses it afterwards. maybeEnterProfiling gives the base class
 * the SOAP tag, the call name and a callback that sets the service, operation and traceability id
 * properties on the object it receives; maybeExitProfiling closes it. createInboundHistory records
 * the same values plus the server id as a SoapCallHistory.
 */
package gw.api.profiler;

import com.elnovio.pl.rest.profiler.ProfilerBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.server.InitTab;

import entity.InboundHistory;
import entity.ProfilerConfig;
import entity.SoapCallHistory;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;

public class WebServiceProfiler extends ProfilerBase {
  /**
   * Separator used for creating profiler call names.
   */
  public static final String SEPARATOR = "#";

  private final String _serviceName;
  private final String _operationName;
  private final String _callName;
  private final String _traceabilityId;

  /**
   * Profiler name components.
   */
  public WebServiceProfiler(String serviceName, String operationName, String traceabilityId) {
    _serviceName = serviceName;
    _operationName = operationName;
    // The call name is derived here, so the blank-name checks in createCallName run at
    // construction.
    _callName = createCallName(_serviceName, _operationName);
    _traceabilityId = traceabilityId;
  }

  @Override
  public boolean isProfilingEnabled() {
    boolean isEnabled = false;
    // Catching Throwable means a failed config lookup is logged and profiling stays off, instead
    // of the error propagating to the caller.
    try {
      isEnabled = getOrCreateProfilerConfig().isProfilerEnabled();
    } catch (Throwable t) {
      LoggerCategory.PROFILER.error(DisplayKey.get("Java.Profiler.GeneralError", t.getMessage()), t);
    }
    return isEnabled;
  }

  private ProfilerConfig getOrCreateProfilerConfig() {
    // _profilerConfig comes from the base class; the lookup runs only while it is null, so later
    // calls reuse the same config.
    if (_profilerConfig == null) {
      _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_WSPROFILERCONFIG, _callName);
    }
    return _profilerConfig;
  }

  public void maybeEnterProfiling() {
    super.maybeEnterProfiling(ProfilerTag.SOAP_TAG, _callName, config -> {
      config.setPropertyValue("SoapServiceName", _serviceName);
      config.setPropertyValue("SoapOperationName", _operationName);
      config.setPropertyValue("TraceabilityId", _traceabilityId);
    });
  }

  public void maybeExitProfiling() {
    close();
  }

  @Override
  protected InboundHistory createInboundHistory(Bundle bundle) {
    SoapCallHistory soapCallHistory = new SoapCallHistory(bundle);
    soapCallHistory.setServerName(PLDependencies.getEnvironment().getServerId());
    soapCallHistory.setServiceName(_serviceName);
    soapCallHistory.setOperationName(_operationName);
    soapCallHistory.setTraceabilityId(_traceabilityId);
    return soapCallHistory;
  }
  
  public static ProfilerStack getProfilerStack(SoapCallHistory soapCallHistory)
  {
    return ProfilerBase.getProfilerStack(soapCallHistory.getProfilerData());
  }

  public static String createCallName(String serviceName, String operationName) {
    // Blank names are rejected only outside test runs; in tests, a null service with operation
    // "op" gives "null#op".
    if (!InitTab.isRunningTests()) {
      ArgCheck.nonBlank(serviceName, "serviceName");
      ArgCheck.nonBlank(operationName, "operationName");
    }
    // Example: service "Svc" and operation "op" give "Svc#op".
    return serviceName + SEPARATOR + operationName;
  }

  public static String getEntryPointName(String serviceName, String opName) {
    // Entry-point names share the call-name format, so both sides build identical keys.
    return createCallName(serviceName, opName);
  }
}
