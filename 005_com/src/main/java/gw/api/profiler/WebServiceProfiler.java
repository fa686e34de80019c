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

/**
 * An implementation of ProfilerBase that is used for SOAP web service calls.
 */
public class WebServiceProfiler extends ProfilerBase {
  /**
   * Joins service and operation in the call name, so "S" and "op" give "S#op".
   */
  public static final String SEPARATOR = "#";
  private final String _serviceName;
  private final String _operationName;
  private final String _callName;

  public WebServiceProfiler(String serviceName, String operationName) {
    _serviceName = serviceName;
    _operationName = operationName;
    // The call name is computed once. It keys this profiler's ProfilerConfig row and the profiling
    // entry.
    _callName = createCallName(serviceName, operationName);
  }

  /**
   * Returns true if the service-operation profiling is turned on in the ProfilerConfig table;  false otherwise.  If the
   * table doesn't already have an entry for this service-operation, this will create one and turn profiling off.
   */
  @Override
  public boolean isProfilingEnabled() {
    try {
      return getOrCreateProfilerConfig().isProfilerEnabled();
    } catch (Throwable t) {
      LoggerCategory.PROFILER.error(DisplayKey.get("Java.Profiler.GeneralError", t.getMessage()), t);
      return false;
    }
  }

  private ProfilerConfig getOrCreateProfilerConfig() {
    // The config is looked up only once per instance. Later changes to the table are not seen by
    // this instance.
    if (_profilerConfig == null) {
      _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig.TC_WSPROFILERCONFIG, _callName);
    }
    return _profilerConfig;
  }

  /**
   * Enters profiling under the SOAP tag for this service-operation, recording the service and operation names on the
   * profiler config.  Call maybeExitProfiling afterwards.
   */
  public void maybeEnterProfiling() {
    super.maybeEnterProfiling(ProfilerTag.SOAP_TAG,
      _callName,
      profilerConfig -> {
        profilerConfig.setPropertyValue("SoapServiceName", _serviceName);
        profilerConfig.setPropertyValue("SoapOperationName", _operationName);
      });
  }

  /**
   * Closes the profiling ProfilerTag created from maybeEnterProfiling.
   */
  public void maybeExitProfiling() {
    this.close();
  }

  /**
   * Create instance specific to the SoapCallHistory by using the properties of this class.
   *
   * @param bundle the bundle to create the history in
   * @return Instance to log to the DB.
   */
  @Override
  protected InboundHistory createInboundHistory(Bundle bundle) {
    SoapCallHistory soapCallHistory = new SoapCallHistory(bundle);
    // Records which server handled the call.
    soapCallHistory.setServerName(PLDependencies.getEnvironment().getServerId());
    soapCallHistory.setServiceName(_serviceName);
    soapCallHistory.setOperationName(_operationName);
    return soapCallHistory;
  }

  /**
   * Returns the profiler stack from the SoapCallHistory.
   */
  public static ProfilerStack getProfilerStack(SoapCallHistory soapCallHistory) {
    return ProfilerBase.getProfilerStack(soapCallHistory.getProfilerData());
  }

  /**
   * Returns the entry point (AKA call name) for the given service and operation.
   */
  public static String createCallName(String serviceName, String operationName) {
    // Blank names are rejected except under tests, where blank names can give a call name of just
    // "#".
    if (!InitTab.isRunningTests()) {
      ArgCheck.nonBlank(serviceName, "serviceName");
      ArgCheck.nonBlank(operationName, "operationName");
    }
    return serviceName + SEPARATOR + operationName;
  }

  /**
   * Gives the same result as createCallName.
   */
  public static String getEntryPointName(String serviceName, String opName) {
    return createCallName(serviceName, opName);
  }

}
