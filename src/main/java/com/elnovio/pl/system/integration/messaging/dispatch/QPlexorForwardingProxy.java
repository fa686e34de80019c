/*
 * Cluster forwarding proxy with one forwarded call, flushQPlexor, which flushes the local
 * QPlexor's destinations with the default three-minute timeout when a QPlexor is registered.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.lang.reflect.Method;

/**
 * Extends ForwardingProxyBase to implement flush in the cluster.
 */
@Deprecated
public class QPlexorForwardingProxy extends ForwardingProxyBase
{
  @SuppressWarnings("deprecation")
  @AcceptsForwardedCalls
  public void flushQPlexor()
  {
    QPlexor qPlexor = PLDependencies.getQPlexor();
    // Does nothing on a node where no QPlexor is registered.
    if( qPlexor != null )
    {
      qPlexor.flush();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected Class getImplementingClass()
  {
    return QPlexorForwardingProxy.class;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected Method getMethodFromName( String methodName, Class[] paramType ) throws NoSuchMethodException
  {
    // getMethod only finds public methods, so only public members such as flushQPlexor can be
    // resolved by name.
    return QPlexorForwardingProxy.class.getMethod( methodName, paramType );
  }
}
