/*
 * Keeps monitoring counters for one REST operation. create splits a "Type#method" name, builds and
 * initializes the bean, and registers it with the management agent when one exists. Callers then
 * count failures and starts, and report each successful request's time through accSuccessfulTime.
 */
package com.elnovio.pl.rest.dispatch;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;

public class RestOperationMBean extends StatefulMBeanBase
  {
  public static final String BEAN_NAME_PREFIX = "com.elnovio.pl.rest.dispatch";

  /**
   * Each counter comes from the base class under the attribute name and description given here;
   * the names match the dispatcher-wide counters in RestMBean.
   */
  private final AtomicLong _operationFailures = createLongCounter( "operationFailures", "Number of requests whose execution failed" );
  private final AtomicLong _serializationFailures = createLongCounter( "serializationFailures", "Number of requests for this operation that had serialization failures" );
  private final AtomicLong _sendFailures = createLongCounter( "sendFailures", "Number of requests for this operation that had failures returning response" );
  private final AtomicLong _started = createLongCounter( "started", "Number of request for this operation which had operations declared" );
  private final AtomicLong _successful = createLongCounter( "successful", "Number of requests for this operation completed" );
  private final AtomicLong _maxSuccessfulTimeNano = createLongCounter( "maxSuccessfulTime", "Longest successful request time");
  private final DoubleAccumulator _totalSuccessfulTimeNano = createDoubleAccumulator( "totalSuccessfulTime", "Total successful requests times" );



  private RestOperationMBean( String typeName, String methodName)
    {
    // For type "Claims" and method "get" the name is
    // "com.elnovio.pl.rest.dispatch:type=Claims,method=get".
    super( BEAN_NAME_PREFIX + ":type=" + typeName + ",method=" + methodName, "REST Operation Monitoring for " + typeName + "#" + methodName );
    }

  static public RestOperationMBean create( String operationName )
    {
    // The name needs at least one "#": "Claims#get" gives tokens ["Claims", "get"], a name without
    // "#" makes tokens[1] throw, and text after a second "#" is dropped.
    String tokens[] = operationName.split( "#" );
    RestOperationMBean bean = new RestOperationMBean( tokens[0], tokens[1] );
    // init runs before registration so the agent never receives an uninitialized bean; with no
    // agent the bean is still returned, just not registered.
    bean.init();

    ManagementAgent managementAgent = ServerDependencies.getManagementAgent();
    if( managementAgent != null )
      {
      managementAgent.registerBean( bean );
      }
    return bean;
    }

  public void incOperationFailures()
    {
    _operationFailures.incrementAndGet();
    }

  public void incSerializationFailures()
    {
    _serializationFailures.incrementAndGet();
    }

  public void incSendFailures()
    {
    _sendFailures.incrementAndGet();
    }

  public void incStarted()
    {
    _started.incrementAndGet();
    }

  public void accSuccessfulTime( long time)
    {
    _successful.getAndIncrement();
    // Keeps the larger of the stored and new value atomically: with 500 stored, a time of 300
    // leaves 500 and a time of 800 stores 800.
    _maxSuccessfulTimeNano.accumulateAndGet(time, (curValue, newValue) -> newValue > curValue? newValue : curValue );
    _totalSuccessfulTimeNano.accumulate(time);
    }



  }
