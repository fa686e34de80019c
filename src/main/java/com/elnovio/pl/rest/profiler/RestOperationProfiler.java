/*
 * Profiles one REST operation call. It looks up a RestProfilerConfig by operation name, and when
 * one exists it enters profiling with the HTTP operation, the API schema name and the traceability
 * id attached to the entry frame. On close, the base class saves the stack into a RestCallHistory
 * that carries the same values plus the server id.
 */
package com.elnovio.pl.rest.profiler;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ProfilerConfig;
import entity.RestCallHistory;
import entity.RestProfilerConfig;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;

import org.jetbrains.annotations.NotNull;

public class RestOperationProfiler extends ProfilerBase
{
  private final String _operationName;
  private final String _httpOperation;
  private final String _swaggerAPI;
  private final String _traceabilityId;

  /**
   * Null until isProfilingEnabled first runs, then fixed for the life of this instance.
   */
  private Boolean _enabled = null;

  public RestOperationProfiler(@NotNull String swaggerAPI, String operationName, @NotNull String templatePath, String traceabilityId, @NotNull String httpMethod) {
    this(swaggerAPI, operationName, templatePath, traceabilityId, httpMethod, null);
  }

  private RestOperationProfiler(@NotNull String swaggerAPI, String operationName, @NotNull String templatePath, String traceabilityId, @NotNull String httpMethod, RestProfilerConfig config) {
    _profilerConfig = config;
    _operationName = operationName;
    // For example, template /users/{id} with method GET gives /users/{id}#GET.
    _httpOperation = templatePath + "#" + httpMethod;
    _swaggerAPI = swaggerAPI;
    _traceabilityId = traceabilityId;
  }

  @Override
  protected boolean isProfilingEnabled()
  {
    try {
      // The lookup runs once and later calls return the cached answer. A config passed to the
      // constructor skips the cache lookup.
      if (_enabled == null) {
        if (_profilerConfig == null) {
          _profilerConfig = findMatchingConfig();
        }

        _enabled = _profilerConfig == null ? Boolean.FALSE : Boolean.TRUE;
      }
    }
    catch (Throwable t) {  // catch all throwables
      // report errors getting profiler config and continue
      LoggerCategory.PROFILER.error(DisplayKey.get("Java.Profiler.GeneralError", t.getMessage()), t);
      // Any failure, Errors included, disables profiling for this call instead of propagating into
      // the request.
      _enabled = Boolean.FALSE;
    }
    return _enabled;
  }

  private ProfilerConfig findMatchingConfig() {
    // A null operation name means no config, so profiling stays off.
    return _operationName == null ? null : RestProfilerConfigCache.getConfig(_operationName);
  }

  public void maybeEnterProfiling() {
    maybeEnterProfiling(ProfilerTag.REST_TAG, _operationName, config -> {
      config.setPropertyValue("RestHttpOperation", _httpOperation);
      config.setPropertyValue("RestSchemaFQN", _swaggerAPI);
      config.setPropertyValue("TraceabilityId", _traceabilityId);
    });
  }

  @Override
  @NotNull
  protected RestCallHistory createInboundHistory(Bundle bundle)
  {
    RestCallHistory restCallHistory = new RestCallHistory(bundle);
    restCallHistory.setOperationName(_operationName);
    restCallHistory.setServerName(PLDependencies.getEnvironment().getServerId());
    restCallHistory.setHttpOperation(_httpOperation);
    restCallHistory.setTraceabilityId(_traceabilityId);
    restCallHistory.setSwaggerApi(_swaggerAPI);
    return restCallHistory;
  }

}
