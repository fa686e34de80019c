/*
 * Keyable bean proxy whose entity type comes from an IEntityType passed to the constructor.
 * Subtype and load-command accessors each resolve a property info for that stored type through a
 * DYNPROP holder and read or write it with the inherited getFieldValue and setFieldValue. Only the
 * constructor assigns _type, so all accessors use the type given there.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class ClasslessKeyableBeanProxy extends AbstractKeyableBeanProxy implements ClasslessProxy, Subtype, KeyableBean
{
  public ClasslessKeyableBeanProxy( IEntityType type )
  {
    _type = type;
  }

  /**
   * Returns the entity type this proxy represents.
   */
  @Override
  public IType getIntrinsicType()
  {
    return _type;
  }

  @Override
  public SubtypeKey getSubtype()
  {
    // A stored value that is not a SubtypeKey fails this cast with ClassCastException; null passes
    // through as null.
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( _type ) );
  }

  @Override
  public void setSubtype( SubtypeKey key )
  {
    setFieldValue( SUBTYPE_DYNPROP.get( _type ), key );
  }

  public Integer getLoadCommandID()
  {
    // The Integer cast fails with ClassCastException if the column holds some other type.
    return (Integer) getFieldValue( LOADCOMMANDID_DYNPROP.get( _type ) );
  }

  public void setLoadCommandID( Integer value )
  {
    setFieldValue( LOADCOMMANDID_DYNPROP.get( _type ), value );
  }

  // *************************************************************************
  // **********         ( Non-persistent Fields )                  ***********
  // *************************************************************************

  private IEntityType _type;

}
