/*
 * Wraps a Gosu WorkAgent class named at construction, creates it through the Gosu type system with
 * its no-argument constructor, and forwards lifecycle, factory, transactional and toString calls
 * to that instance.
 */
package com.elnovio.pl.integration.inbound.custom;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Map;

/**
 * Delegating proxy class for custom Gosu based inbound integrations.
 *
 * Delegates plugin calls, except setHandler, to an instance of a custom Gosu class implementing the WorkAgent interface.
 */
public class CustomGosuInboundIntegrationProxy implements WorkAgent {
  private final WorkAgent _delegate;

  public CustomGosuInboundIntegrationProxy(String className) {
    // A type whose instance is not a WorkAgent fails here with a ClassCastException, so the proxy
    // is never built around the wrong kind of object.
    _delegate = (WorkAgent)TypeSystem.getByFullName(className)
        .getTypeInfo()
        .getConstructor(new IType[0])
        .getConstructor()
        .newInstance(new Object[0]);
  }

  @Override
  public void setup(final Map<String, Object> properties) {
    _delegate.setup(properties);
  }

  @Override
  public void setHandler(final Handler handler) {
    // Handlers cannot be attached through this proxy; any caller that passes one gets this
    // exception.
    throw new UnsupportedOperationException();
  }

  @Override
  public void teardown() {
    _delegate.teardown();
  }

  @Override
  public void start() {
    _delegate.start();
  }

  @Override
  public void stop() {
    _delegate.stop();
  }

  @Override
  public boolean transactional() {
    return _delegate.transactional();
  }

  @Override
  public Factory factory() {
    return _delegate.factory();
  }

  @Override
  public String toString() {
    return _delegate.toString();
  }
}
