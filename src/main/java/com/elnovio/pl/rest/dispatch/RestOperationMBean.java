/*
 * Keeps monitoring counters for one REST operation: failures by kind, starts, successes, the
 * longest success time and the running total of success times. create splits the operation name at
 * '#' into a type and a method, builds the bean, initializes it and registers it with the
 * management agent when one is available. The counters are atomic, so concurrent requests can
 * update them without locking.
 */
package com.elnovio.pl.rest.dispatch;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;

public class RestOperationMBean extends StatefulMBeanBase {

  public static final String BEAN_NAME_PREFIX = "com.elnovio.pl.rest.dispatch";

  private final AtomicLong _operationFailures = createLongCounter( "operationFailures",
    "Number of requests whose execution failed" );

  private final AtomicLong _serializationFailures = createLongCounter( "serializationFailures",
    "Number of requests for this operation that had serialization failures" );

  private final AtomicLong _sendFailures = createLongCounter( "sendFailures",
    "Number of requests for this operation that had failures returning response" );

  private final AtomicLong _started = createLongCounter( "started",
    "Number of request for this operation which had operations declared" );

  private final AtomicLong _successful = createLongCounter( "successful",
    "Number of requests for this operation completed" );

  /**
   * An AtomicLong used as a running maximum rather than a count. accSuccessfulTime raises it only
   * when a larger time arrives.
   */
  private final AtomicLong _maxSuccessfulTimeNano = createLongCounter( "maxSuccessfulTime",
    "Longest successful request time" );

  private final DoubleAccumulator _totalSuccessfulTimeNano = createDoubleAccumulator( "totalSuccessfulTime",
    "Total successful requests times" );

  /**
   * The name must contain '#', otherwise tokens[1] throws. Parts after a second '#' are ignored,
   * e.g. "A#b#c" gives type A and method b.
   */
  public static RestOperationMBean create( final String operationName ) {
    String[] tokens = operationName.split( "#" );
    final RestOperationMBean bean = new RestOperationMBean( tokens[0], tokens[1] );
    // init runs before registration, so the bean is set up before the agent can see it.
    bean.init();

    final ManagementAgent managementAgent = ServerDependencies.getManagementAgent();
    if( managementAgent != null ) {
      managementAgent.registerBean( bean );
    }

    return bean;
  }

  private RestOperationMBean( final String typeName, final String methodName ) {
    // Example: "Foo#bar" gives "com.elnovio.pl.rest.dispatch:type=Foo,method=bar".
    super( BEAN_NAME_PREFIX + ":type=" + typeName + ",method=" + methodName,
      "REST Operation Monitoring for " + typeName + "#" + methodName );
  }

  public void incOperationFailures() {
    _operationFailures.incrementAndGet();
  }

  public void incSerializationFailures() {
    _serializationFailures.incrementAndGet();
  }

  public void incSendFailures() {
    _sendFailures.incrementAndGet();
  }

  public void incStarted() {
    _started.incrementAndGet();
  }

  /**
   * Worked example: successes of 5 and 3 leave successful at 2, max at 5 and total at 8.
   */
  public void accSuccessfulTime( final long time ) {
    _successful.getAndIncrement();
    // accumulateAndGet retries atomically, so a concurrent larger time cannot be overwritten by a
    // smaller one.
    _maxSuccessfulTimeNano.accumulateAndGet( time, (curValue, newValue) -> newValue > curValue ? newValue : curValue );
    _totalSuccessfulTimeNano.accumulate( time );
  }
}
