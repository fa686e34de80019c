/*
 * Versionable bean proxy whose entity type is an IEntityType supplied at construction. Subtype and
 * load-command accessors resolve a property info for that type through a DYNPROP holder and read
 * or write it via the inherited field-value methods, so the constructor's type decides every
 * column they touch.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class ClasslessVersionableBeanProxy extends AbstractVersionableBeanProxy implements ClasslessProxy, Subtype, VersionableBean
{
  public ClasslessVersionableBeanProxy( IEntityType type )
  {
    _type = type;
  }

  /**
   * Returns the constructor's IEntityType unchanged, so this is null if a null type was passed.
   */
  @Override
  public IType getIntrinsicType()
  {
    return _type;
  }

  @Override
  public com.elnovio.commons.typelist.SubtypeKey getSubtype()
  {
    // The fully qualified return type is the same SubtypeKey imported above; a stored value of
    // another type fails the cast.
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( _type ) );
  }

  @Override
  public void setSubtype( SubtypeKey key )
  {
    setFieldValue( SUBTYPE_DYNPROP.get( _type ), key );
  }

  public java.lang.Integer getLoadCommandID()
  {
    // Property info is resolved from _type on each call; a non-Integer stored value throws
    // ClassCastException.
    return (Integer) getFieldValue( LOADCOMMANDID_DYNPROP.get( _type ) );
  }

  public void setLoadCommandID( java.lang.Integer value )
  {
    setFieldValue( LOADCOMMANDID_DYNPROP.get( _type ), value );
  }


  // *************************************************************************
  // **********         ( Non-persistent Fields )                  ***********
  // *************************************************************************

  private IEntityType _type;

}
