/*
 * Implements the Location API by forwarding each of its eight methods to the location of the
 * element given to __setWidget. The element is first recorded in ScopeBase, then its getLocation
 * result becomes the delegate, so every forwarding call depends on __setWidget having run.
 */
package com.elnovio.pl.web.codegen;

import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.web.config.PCFElement;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

import pcf.api.Location;

@PublishInGosu
public class LocationBase extends ScopeBase implements Location
{
  @Override
  public String getId()
  {
    return _delegate.getId();
  }

  @Override
  public void startEditing()
  {
    _delegate.startEditing();
  }

  @Override
  public void commit()
  {
    _delegate.commit();
  }

  @Override
  @WebImmediate
  public void cancel()
  {
    _delegate.cancel();
  }

  @Override
  public Object loadFromDB(Object bean)
  {
    return _delegate.loadFromDB( bean );
  }

  @Override
  public boolean isInEditMode()
  {
    return _delegate.isInEditMode();
  }

  @Override
  public Location getCurrentLocation()
  {
    return _delegate.getCurrentLocation();
  }

  @Override
  public Bundle getBundle()
  {
    return _delegate.getBundle();
  }

  private Location _delegate;

  @Override public void __setWidget( PCFElement widget ) {
    super.__setWidget( widget );
    // Reassigned on every call, so binding a new element switches all forwarded calls to that
    // element's location.
    _delegate = widget.getLocation();
  }
}
