/*
 * Wraps another WsdlInvoker so that each synchronous or asynchronous SOAP call is logged, timed
 * and tagged with a traceability ID header. Each call logs its start, builds an MDC context
 * updater from the current traceability ID, adds a TraceabilityId request header if none is
 * present, and then delegates. On an exception it logs an error and a failure and rethrows. The
 * finally block strips a TransactionId header, writes a KPI log line, removes TraceabilityId
 * headers, reports timings to the profiling service and closes the context updater. One Timer
 * supplies every nanosecond reading these steps compare.
 */
package com.elnovio.pl.xml;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.logging.PLTraceabilityUtils;

import gw.api.intentionallogging.IntentionalLogger;
import gw.api.system.PLLoggerCategory;
import gw.config.CommonServices;
import gw.internal.xml.ws.AsyncResponseImpl;
import gw.internal.xml.ws.WsdlInvoker;
import gw.internal.xml.ws.WsdlPortImpl;
import gw.logging.MDCContextUpdater;
import gw.logging.TraceabilityIDCreationPoint;
import gw.logging.TraceabilityUtils;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.xml.XmlElement;
import gw.xsd.elnovio.soapheaders.TraceabilityId;
import gw.xsd.elnovio.soapheaders.TransactionId;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class PlWsdlInvoker extends WsdlInvoker
{

  private IntentionalLogger IL = IntentionalLogger.from(PLLoggerCategory.XMLRuntime);
  private final WsdlInvoker _delegate;
  /**
   * The public constructor uses System.nanoTime, while the package-private constructor lets tests
   * pass a controllable clock.
   */
  private Timer timer; // for generating kpi

  @VisibleForTesting
  PlWsdlInvoker(final WsdlInvoker delegate, Timer timer)
  {
    this.timer = timer;
    _delegate = delegate;
  }

  public PlWsdlInvoker(final WsdlInvoker delegate)
  {
    timer = System::nanoTime;
    _delegate = delegate;
  }

  @Override
  public <T> T invoke(final WsdlPortImpl port, final String operationName, final Object[] args)
  {
    // The reading is taken before the start log, so elapsed times cover header setup as well as
    // the delegate call.
    long timeBefore = timer.nanoTime();
    logStartOfOperation(port, operationName, "invoke");

    // The updater is created outside the try, so the finally block can always close it; if
    // creation itself throws, no cleanup runs.
    MDCContextUpdater contextUpdater = getMDCContextUpdater();
    try
    {
      maybeAddTraceabilityId(port, contextUpdater);
      T invoke = _delegate.invoke(port, operationName, args);

      logEndOfOperation(port, operationName, timeBefore, "invoke");
      return invoke;
    }
    catch (Exception e)
    {
      logErrorAndFail(port, operationName, e);
      throw e;
    }
    finally
    {
      // This runs on success and on failure, so headers added for this call come off the shared
      // port config and the MDC context is closed either way.
      performAfterInvokeTasks(port, operationName, timeBefore, contextUpdater);
    }
  }

  @Override
  public AsyncResponseImpl<?, ? extends XmlElement> invokeAsync(final WsdlPortImpl port, final String operationName, final Object[] args)
  {
    // Timing here ends when invokeAsync returns the response object, not when that response
    // completes.
    long timeBefore = timer.nanoTime();
    logStartOfOperation(port, operationName, "invokeAsync");

    MDCContextUpdater contextUpdater = getMDCContextUpdater();
    try
    {
      maybeAddTraceabilityId(port, contextUpdater);
      AsyncResponseImpl<?, ? extends XmlElement> asyncResponse = _delegate.invokeAsync(port, operationName, args);

      logEndOfOperation(port, operationName, timeBefore, "invokeAsync");
      return asyncResponse;
    }
    catch (Exception e)
    {
      logErrorAndFail(port, operationName, e);
      throw e;
    }
    finally
    {
      performAfterInvokeTasks(port, operationName, timeBefore, contextUpdater);
    }
  }


  private MDCContextUpdater getMDCContextUpdater() {
    // Optional.ofNullable turns a missing current ID into Optional.empty rather than passing null
    // to the plugin wrapper.
    return TraceabilityUtils
            .getTraceabilityIDMDCContextUpdater(PLTraceabilityUtils
                    .getTraceabilityIDPluginWrapper()
                    .withTraceabilityID(TraceabilityIDCreationPoint.WEB_SERVICE,
                            Optional.ofNullable(PLTraceabilityUtils.getTraceabilityID())));
  }

  private void maybeAddTraceabilityId(WsdlPortImpl ctx, MDCContextUpdater contextUpdater)
  {
    // The header value comes from the MDC key traceabilityID that the context updater set, and it
    // is added only once per request.
    if(!isTraceabilityIdAlreadyPresentInRequestSoapHeaders(ctx))
    {
      TraceabilityId traceabilityIdHeader = new TraceabilityId();
      traceabilityIdHeader.setValue(contextUpdater.getMDCValue("traceabilityID"));
      ctx.getConfig().getRequestSoapHeaders().add(traceabilityIdHeader);
    }
  }

  private boolean isTraceabilityIdAlreadyPresentInRequestSoapHeaders(WsdlPortImpl ctx)
  {
    return ctx.getConfig().getRequestSoapHeaders()
            .stream().anyMatch(it -> it instanceof TraceabilityId);
  }

  private void performAfterInvokeTasks(final WsdlPortImpl port, final String operationName, final long timeBefore, MDCContextUpdater contextUpdater)
  {
    stripTransactionId(port);

    //gather data for KPI
    String path = getPath(port);

    // The KPI line is written before the traceability header is removed and before the updater is
    // closed, so it still carries the MDC context.
    printKpiMessage(port, operationName, timeBefore);
    maybeRemoveTraceabilityId(port);

    // Start and current readings are converted to milliseconds (for example, 2,500,000,000 ns
    // becomes 2500 ms) and reported with the service path, the operation and a count of 1.
    CommonServices.getGosuProfilingService().completed(
            TimeUnit.NANOSECONDS.toMillis(timeBefore),
            TimeUnit.NANOSECONDS.toMillis(timer.nanoTime()),
            path,
            operationName,
            1,
            0L
    );
    closeContextUpdater(contextUpdater);
  }

  private void stripTransactionId(WsdlPortImpl ctx)
  {
    List<XmlElement> headers = ctx.getConfig().getRequestSoapHeaders();
    // Only the first TransactionId header is removed. The break stops iteration right after
    // list.remove, which would otherwise make the for-each iterator fail on its next step.
    for (XmlElement el : headers)
    {
      if (el.get$QName().equals(TransactionId.$QNAME))
      {
        headers.remove(el);
        break;
      }
    }

  }

  private String getPath(final WsdlPortImpl port)
  {
    // An empty string stands in for a missing QName, so the log parameters and the profiling path
    // never receive null.
    return port.getServiceQName() != null ? port.getServiceQName().toString() : "";
  }

  private void printKpiMessage(WsdlPortImpl port, String operationName, long timeBefore)
  {
    PLLoggerCategory.XMLRuntime.info(PLLoggingMarker.WEB_SERVICE_REQUEST, "WS request processed {}", asLogMessageParams(port, operationName)
            .put(ElapsedTime.of(timer.nanoTime() - timeBefore, TimeUnit.NANOSECONDS)));
  }

  private LogMessageParams asLogMessageParams(WsdlPortImpl port, String operationName)
  {
    return LogMessageParams.create()
            .put("service", getPath(port))
            .put("port", getPortName(port))
            .put("from", getPortAddress(port))
            .put("operation", operationName);
  }

  private String getPortName(final WsdlPortImpl port)
  {
    return port.getPortQName() != null ? port.getPortQName().toString() : "";
  }

  private String getPortAddress(final WsdlPortImpl port)
  {
    return port.getAddress() != null ? port.getAddress() : "";
  }

  private void maybeRemoveTraceabilityId(final WsdlPortImpl port)
  {
    // Every TraceabilityId header is removed, including one that was already on the config before
    // the call.
    if(isTraceabilityIdAlreadyPresentInRequestSoapHeaders(port) )
    {
      port.getConfig().getRequestSoapHeaders()
              .removeIf(e -> e instanceof TraceabilityId);
    }
  }

  private void closeContextUpdater(MDCContextUpdater contextUpdater)
  {
    try
    {
      // A close failure is only logged, so cleanup never replaces the delegate's result or its
      // exception.
      contextUpdater.close();
    }
    catch (Exception e)
    {
      PLLoggerCategory.XMLRuntime.error("Unable to close MDCContextUpdater", e);
    }
  }

  private void logEndOfOperation(WsdlPortImpl port, String operationName, long timeBefore, String message)
  {
    IL.logStop(PLLoggingMarker.WEB_SERVICE_REQUEST,
            message,
            ElapsedTime.of(timer.nanoTime() - timeBefore, TimeUnit.NANOSECONDS),
            asLogMessageParams(port, operationName));
  }

  private void logStartOfOperation(WsdlPortImpl port, String operationName, String message)
  {
    IL.logStart(PLLoggingMarker.WEB_SERVICE_REQUEST,
            message,
            asLogMessageParams(port, operationName));
  }

  private void logErrorAndFail(WsdlPortImpl port, String operationName, Exception e)
  {
    // Two entries are written per failure: an error with the stack trace, then a fail event that
    // closes the logStart opened for this call.
    IL.logError(PLLoggingMarker.WEB_SERVICE_REQUEST, e.getMessage(), e, asLogMessageParams(port, operationName));
    IL.logFail(PLLoggingMarker.WEB_SERVICE_REQUEST, e.getMessage(), asLogMessageParams(port, operationName));
  }

  interface Timer {
    long nanoTime();
  }
}
