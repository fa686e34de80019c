/*
 * Editable bean proxy whose entity type is supplied at runtime as an IEntityType. The subtype and
 * load-command accessors each resolve the matching property info for that stored type through a
 * DYNPROP holder, then read or write it through the inherited field-value methods. _type is set
 * only by the constructor, so every accessor works against the type given there.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class ClasslessEditableBeanProxy extends AbstractEditableBeanProxy implements ClasslessProxy, Subtype, EditableBean
{
  public ClasslessEditableBeanProxy( IEntityType type )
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
    // The cast expects the stored value to be a SubtypeKey or null; any other stored type throws
    // ClassCastException here.
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( _type ) );
  }

  @Override
  public void setSubtype( SubtypeKey key )
  {
    setFieldValue( SUBTYPE_DYNPROP.get( _type ), key );
  }

  public Integer getLoadCommandID()
  {
    // Same lookup as the subtype accessors: the property info is resolved against _type on every
    // call rather than cached.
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
