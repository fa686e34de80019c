/*
 * Wraps another WSDL invoker so that every synchronous or asynchronous web service call carries a
 * traceability ID SOAP header and is logged and profiled. Before the delegate runs, the wrapper
 * builds an MDC context updater and adds a TraceabilityId header to the port's request SOAP
 * headers if none is there. In a finally block, whether the call succeeds or throws, it removes
 * the first TransactionId header and every TraceabilityId header from that same list, logs the
 * elapsed time, reports to the profiling service and closes the updater. The port's request header
 * list is the shared state, changed before and restored after each call.
 */
package com.elnovio.pl.xml;

import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.logging.PLTraceabilityUtils;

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

public class PlWsdlInvoker extends WsdlInvoker {

  /**
   * Receives every call after the headers are set up; it is the invoker that was registered before
   * this wrapper.
   */
  private final WsdlInvoker _delegate;

  public PlWsdlInvoker(final WsdlInvoker delegate) {
    _delegate = delegate;
  }

  @Override
  public <T> T invoke(final WsdlPortImpl port, final String operationName, final Object[] args) {
    // Taken before the context updater is built, so the logged and profiled time also covers
    // header setup.
    final long timeBefore = System.currentTimeMillis();
    // Built outside the try, so if it throws, no header is added and no after-call cleanup runs.
    MDCContextUpdater contextUpdater = getMDCContextUpdater();
    try {
      maybeAddTraceabilityId(port, contextUpdater);
      return _delegate.invoke(port, operationName, args);
    } finally {
      performAfterInvokeTasks(port, operationName, timeBefore, contextUpdater);
    }
  }

  @Override
  public AsyncResponseImpl<?, ? extends XmlElement> invokeAsync(final WsdlPortImpl port, final String operationName, final Object[] args) {
    final long timeBefore = System.currentTimeMillis();
    MDCContextUpdater contextUpdater = getMDCContextUpdater();
    try {
      maybeAddTraceabilityId(port, contextUpdater);
      return _delegate.invokeAsync(port, operationName, args);
    } finally {
      performAfterInvokeTasks(port, operationName, timeBefore, contextUpdater);
    }
  }

  private MDCContextUpdater getMDCContextUpdater() {
    // A missing current traceability ID is passed on as an empty Optional rather than null.
    return TraceabilityUtils.getTraceabilityIDMDCContextUpdater(
        PLTraceabilityUtils.getTraceabilityIDPluginWrapper()
            .withTraceabilityID(TraceabilityIDCreationPoint.WEB_SERVICE, Optional.ofNullable(PLTraceabilityUtils.getTraceabilityID()))
    );
  }

  private void maybeAddTraceabilityId(WsdlPortImpl ctx, MDCContextUpdater contextUpdater) {
    if (!isTraceabilityIdAlreadyPresentInRequestSoapHeaders(ctx)) {
      TraceabilityId traceabilityIdHeader = new TraceabilityId();
      // The header value is read from the updater's MDC entry under the key "traceabilityID".
      traceabilityIdHeader.setValue(contextUpdater.getMDCValue("traceabilityID"));
      ctx.getConfig().getRequestSoapHeaders().add(traceabilityIdHeader);
    }
  }

  /**
   * Only the Java type of each header is checked, not its value.
   */
  private boolean isTraceabilityIdAlreadyPresentInRequestSoapHeaders(WsdlPortImpl ctx) {
    return ctx.getConfig()
        .getRequestSoapHeaders()
        .stream()
        .anyMatch(it -> it instanceof TraceabilityId);
  }

  private void performAfterInvokeTasks(final WsdlPortImpl port, final String operationName, final long timeBefore, MDCContextUpdater contextUpdater) {
    // Cleanup order is: strip headers, log, remove the traceability header, profile, and close the
    // updater last, so the MDC context stays in place while logging.
    stripTransactionId(port);
    final String path = getPath(port);
    printKpiMessage(path, getPortName(port), getPortAddress(port), operationName, timeBefore);
    maybeRemoveTraceabilityId(port);
    CommonServices
        .getGosuProfilingService()
        .completed(timeBefore, System.currentTimeMillis(), path, operationName, 1, 0L);
    closeContextUpdater(contextUpdater);
  }

  private void stripTransactionId(WsdlPortImpl ctx) {
    List<XmlElement> headers = ctx.getConfig().getRequestSoapHeaders();
    for (XmlElement el : headers) {
      if (el.get$QName().equals(TransactionId.$QNAME)) {
        // The loop exits right after the removal, so the list is never changed while the for-each
        // iterator is still moving. Only the first TransactionId header is removed.
        headers.remove(el);
        break;
      }
    }
  }

  private String getPath(final WsdlPortImpl port) {
    // Returns an empty string instead of null, so the KPI log and the profiler always get a
    // non-null path.
    return port.getServiceQName() != null ? port.getServiceQName().toString() : "";
  }

  private void printKpiMessage(final String serviceName,
                               final String portName,
                               final String address,
                               final String operationName,
                               final long timeBefore) {
    PLLoggerCategory.XMLRuntime.info(
        PLLoggingMarker.WEB_SERVICE_REQUEST,
        "WS request processed {}",
        LogMessageParams.create()
            .put("service", serviceName)
            .put("port", portName)
            .put("from", address)
            .put("operation", operationName)
            .put(ElapsedTime.ms(System.currentTimeMillis() - timeBefore))
    );
  }

  private String getPortName(final WsdlPortImpl port) {
    return port.getPortQName() != null ? port.getPortQName().toString() : "";
  }

  private String getPortAddress(final WsdlPortImpl port) {
    return port.getAddress() != null ? port.getAddress() : "";
  }

  private void maybeRemoveTraceabilityId(final WsdlPortImpl port) {
    if (isTraceabilityIdAlreadyPresentInRequestSoapHeaders(port)) {
      // Removes every TraceabilityId header, including one that was already present before the
      // call.
      port.getConfig()
          .getRequestSoapHeaders()
          .removeIf(e -> e instanceof TraceabilityId);
    }
  }

  private void closeContextUpdater(MDCContextUpdater contextUpdater) {
    try {
      contextUpdater.close();
    } catch (Exception e) {
      // The error is logged and swallowed, so a failure to close cannot replace the call's result
      // or its exception in the finally block.
      PLLoggerCategory.XMLRuntime.error("Unable to close MDCContextUpdater", e);
    }
  }
}
