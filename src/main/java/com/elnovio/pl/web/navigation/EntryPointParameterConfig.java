/*
 * Configures how an entry-point URL parameter maps onto a location parameter. It holds the URL
 * name, a type name, an optional conversion expression and an optional flag. As a
 * VariableTypeConfig it exposes the location parameter as the variable name and the stored type
 * name as the type.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.VariableTypeConfig;

import gw.lang.reflect.IType;

public class EntryPointParameterConfig extends PCFElementConfig implements VariableTypeConfig
{
  private String              _locationParam;
  private String              _urlParam;
  private String              _type;
  private IMethodHandle       _conversionExpression;
  private boolean             _optional;

  public IMethodHandle getConversionExpression()
  {
    return _conversionExpression;
  }

  public String getLocationParam()
  {
    return _locationParam;
  }

  @Deprecated
  public void setLocationParam( String locationParam )
  {
    _locationParam = locationParam;
  }

  public boolean isOptional()
  {
    return _optional;
  }

  @Override
  public IType getType()
  {
    // The type name is resolved on every call; nothing is cached.
    return PebblesIntrinsicTypeReference.getType( _type );
  }

  @Deprecated
  public void setType( String type )
  {
    _type = type;
  }

  public String getUrlParam()
  {
    return _urlParam;
  }

  @Deprecated
  public void setUrlParam( String urlParam )
  {
    _urlParam = urlParam;
  }

  @Override
  public String getName()
  {
    // The location parameter serves as the variable name
    return getLocationParam();
  }

  @Override
  public String getTypeName()
  {
    // Returns the raw stored name, unlike getType, which resolves it.
    return _type;
  }
}
