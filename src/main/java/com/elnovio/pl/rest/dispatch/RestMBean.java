/*
 * Keeps dispatcher-wide REST counters in one lazily created bean and hands out one
 * RestOperationMBean per operation name. getOperationMBean creates an operation bean the first
 * time its name is asked for, and reset, also published as a management operation, clears this
 * bean and every operation bean created so far.
 */
package com.elnovio.pl.rest.dispatch;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import gw.util.concurrent.LocklessLazyVar;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.DoubleAccumulator;

public class RestMBean extends StatefulMBeanBase
{
  public static final String BEAN_NAME = "com.elnovio.pl.rest.dispatch:type=dispatcher";

  /**
   * The singleton is built on the first getInstance call, initialized, and registered with the
   * management agent if one exists.
   */
  private static LocklessLazyVar<RestMBean> _instance = new LocklessLazyVar<RestMBean>()
    {
    @Override
    protected RestMBean init()
      {
      RestMBean bean = new RestMBean();
      bean.init();

      ManagementAgent managementAgent = ServerDependencies.getManagementAgent();
      if( managementAgent != null )
        {
        managementAgent.registerBean( bean );
        }
      return bean;
      }
    };

  /**
   * Keyed by the "Type#method" operation name; entries are never removed, so operation beans live
   * as long as this bean.
   */
  private ConcurrentHashMap<String, RestOperationMBean> _operations = new ConcurrentHashMap<>();

  private final AtomicLong _requests = createLongCounter( "requests", "Number of requests received" );
  private final AtomicLong _badRequests = createLongCounter( "badRequests", "Number of requests that no operation was found, not authorized, or invalid parameters" );
  private final AtomicLong _operationFailures = createLongCounter( "operationFailures", "Number of requests whose execution failed" );
  private final AtomicLong _serializationFailures = createLongCounter( "serializationFailures", "Number of requests that had serialization failures" );
  private final AtomicLong _sendFailures = createLongCounter( "sendFailures", "Number of requests that had failures returning response" );
  private final AtomicLong _started = createLongCounter( "started", "Number of request which had operations declared" );
  private final AtomicLong _successful = createLongCounter( "successful", "Number of requests completed" );
  private final AtomicLong _maxSuccessfulTimeNano = createLongCounter( "maxSuccessfulTime", "Longest successful request time");
  private final DoubleAccumulator _totalSuccessfulTimeNano = createDoubleAccumulator( "totalSuccessfulTime", "Total successful requests times" );



  public static RestMBean getInstance()
    {
    return _instance.get();
    }

  public static void resetIfCreated()
    {
    // Checking isLoaded first keeps a reset from creating and registering the bean when nothing
    // has used it yet.
    if( _instance.isLoaded() )
      {
      _instance.get().reset();
      }
    }

  private RestMBean()
    {
    super( BEAN_NAME, "REST Monitoring" );

    // Exposes reset as a management operation that ignores its arguments and returns nothing.
    publishOperation("reset", "Resets the statistics", true, null, Void.class, arguments -> {
      reset();
      return null;
    });
    }

  public void incRequests()
    {
    _requests.incrementAndGet();
    }

  public void incBadRequests()
    {
    _badRequests.incrementAndGet();
    }

  public void incSerializationFailures()
    {
    _serializationFailures.incrementAndGet();
    }

  public void incOperationFailures()
    {
    _operationFailures.incrementAndGet();
    }

  public void incSendFailures()
    {
    _sendFailures.incrementAndGet();
    }

  public void incStarted()
    {
    _started.incrementAndGet();
    }

  @Override
  public void reset()
    {
    // The base reset runs first for this bean, then each operation bean in the map; beans added
    // concurrently may or may not be reached by the iteration.
    super.reset();

    _operations.values().forEach( StatefulMBeanBase::reset);
    }

  public void accSuccessfulTime( long time)
    {
    _successful.getAndIncrement();
    _maxSuccessfulTimeNano.accumulateAndGet(time, (curValue, newValue) -> newValue > curValue? newValue : curValue );
    _totalSuccessfulTimeNano.accumulate(time);
    }

  public RestOperationMBean getOperationMBean( String operationName )
    {
    // computeIfAbsent creates and registers at most one bean per name even under concurrent calls;
    // a name without "#" makes create throw and nothing is stored.
    return _operations.computeIfAbsent(operationName, RestOperationMBean::create);
    }

}
