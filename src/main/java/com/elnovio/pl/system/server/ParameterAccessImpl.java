/*
 * Reads and writes named, typed parameter records through the ParameterAccess interface, and init
 * registers the one instance with PLDependencies. Each setter finds the Parameter with that name
 * and type or creates one in the given bundle. It then adds that Parameter to the bundle and sets
 * the value. Each getter looks the record up through the parameter finder and returns the caller's
 * default when none is found. Name and type together form the key, so one name can hold separate
 * string, boolean, integer and datetime values.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Parameter;

import gw.pl.persistence.core.Bundle;

import java.util.Date;

import typekey.ParameterType;

public final class ParameterAccessImpl implements ParameterAccess
{
  /**
   * Private, so instances come only from init.
   */
  private ParameterAccessImpl()
  {
  }

  public static void init()
  {
    PLDependencies.setParameterAccess( new ParameterAccessImpl() );
  }

  @Override
  public void setParameterString( Bundle bundle, String strname, String strvalue )
  {
    Parameter param = getOrCreateParameter( bundle, strname, ParameterType.TC_STRING.get() );
    // The value is set on the instance that bundle.add returns, not on the one found by the
    // lookup.
    param = bundle.add( param );
    param.setStringValue( strvalue );
  }

  @Override
  public String getParameterString( String strname, String strDefault )
  {
    Parameter param = getParameter( strname, ParameterType.TC_STRING.get() );
    // For example, getParameterString("x", "d") returns "d" when no string-typed parameter named
    // "x" exists, even if an integer-typed "x" does.
    return param == null ? strDefault : param.getStringValue();
  }

  @Override
  public void setParameterBoolean( Bundle bundle, String strname, boolean bvalue )
  {
    Parameter param = getOrCreateParameter( bundle, strname, ParameterType.TC_BOOLEAN.get() );
    param = bundle.add( param );
    param.setBooleanValue( bvalue );
  }

  @Override
  public boolean getParameterBoolean( String strname, boolean bDefault )
  {
    Parameter param = getParameter( strname, ParameterType.TC_BOOLEAN.get() );
    return param == null ? bDefault : param.isBooleanValue();
  }

  @Override
  public void setParameterInt( Bundle bundle, String strname, int nvalue )
  {
    Parameter param = getOrCreateParameter( bundle, strname, ParameterType.TC_INTEGER.get() );
    param = bundle.add( param );
    param.setIntValue( nvalue );
  }

  @Override
  public int getParameterInt( String strname, int nDefault )
  {
    Parameter param = getParameter( strname, ParameterType.TC_INTEGER.get() );
    return param == null ? nDefault : param.getIntValue();
  }

  @Override
  public void setParameterDate( Bundle bundle, String strname, Date dvalue )
  {
    Parameter param = getOrCreateParameter( bundle, strname, ParameterType.TC_DATETIME.get() );
    param = bundle.add( param );
    param.setDateValue( dvalue );
  }

  @Override
  public Date getParameterDate( String strname, Date dateDefault )
  {
    Parameter param = getParameter( strname, ParameterType.TC_DATETIME.get() );
    return param == null ? dateDefault : param.getDateValue();
  }

  private Parameter getParameter( String strname, ParameterType paramtype )
  {
    // Finds a record only when both the name and the type match.
    return PLDependencies.getParameterFinder().findByNameAndType( strname, paramtype );
  }

  private Parameter getOrCreateParameter( Bundle bundle, String paramname, ParameterType paramtype )
  {
    Parameter param = getParameter( paramname, paramtype );
    // A new record gets only its name and type here; the caller adds it to the bundle and sets its
    // value.
    if( param == null )
    {
      param = new Parameter( bundle );
      param.setParameterName( paramname );
      param.setParameterType( paramtype );
    }
    return param;
  }
}
