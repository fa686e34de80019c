/*
 * Wraps a WorkAgent whose class is found by full name in the Gosu type system and built through
 * its no-argument constructor. setup, teardown, start, stop, transactional, factory and toString
 * are forwarded to it, while assigning a handler is refused.
 */
package com.elnovio.pl.integration.inbound.custom;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Map;

public class CustomGosuInboundIntegrationProxy implements WorkAgent
{
  private final WorkAgent _delegate;

  public CustomGosuInboundIntegrationProxy( String classname )
  {
    IType type = TypeSystem.getByFullName( classname );
    // A type without a no-argument constructor, or one that is not a WorkAgent, fails here during
    // construction.
    _delegate = (WorkAgent) type.getTypeInfo().getConstructor( new IType[0] ).getConstructor().newInstance( new Object[0] );
  }

  public void setup( Map<String, Object> properties )
  {
    _delegate.setup( properties );
  }

  public void setHandler( Handler handler )
  {
    throw new UnsupportedOperationException();
  }

  public void teardown()
  {
    _delegate.teardown();
  }

  public void start()
  {
    _delegate.start();
  }

  public void stop()
  {
    _delegate.stop();
  }

  public boolean transactional()
  {
    return _delegate.transactional();
  }

  public Factory factory()
  {
    return _delegate.factory();
  }

  public String toString()
  {
    return _delegate.toString();
  }
}
