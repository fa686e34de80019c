/*
 * Pairs a location id with a method handle that, when invoked against an owner, yields a
 * Destination; the id alone drives the type and element config lookups.
 */
package com.elnovio.pl.web.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;

import pcf.api.Destination;

public class PCFLocationReference implements PCFTypeReference, Serializable
{
  protected IMethodHandle _destinationExpression;
  private String _locationId;

  public PCFLocationReference( IMethodHandle destinationExpression, String locationId )
  {
    _destinationExpression = destinationExpression;
    _locationId = locationId;
  }

  public IMethodHandle getDestinationExpression()
  {
    return _destinationExpression;
  }

  public Destination getDestination( PCFThisSymbolProvider owner )
  {
    // The handle's result is cast, so a handle returning anything other than a Destination fails
    // here with a ClassCastException.
    return (Destination)_destinationExpression.invoke( owner );
  }

  public String getLocationId()
  {
    return _locationId;
  }

  public IType getType()
  {
    // The type name is the id with a "pcf." prefix, so id Foo resolves to the type pcf.Foo.
    return TypeSystem.getByFullName( "pcf." + getLocationId() );
  }

  @Override
  public String getRefName()
  {
    return getLocationId();
  }

  @Override
  public PCFElementConfig getConfig()
  {
    return PLDependencies.getPCFService().getConfigById( getLocationId() );
  }
}
