/*
 * Editable, retireable bean proxy whose entity type comes from an IEntityType given at
 * construction. getSubtype, setSubtype and the load-command accessors each resolve a property info
 * for that stored type via a DYNPROP holder and pass it to the inherited getFieldValue or
 * setFieldValue. Every accessor reads _type, which only the constructor assigns.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

public class ClasslessEditableRetireableBeanProxy extends AbstractEditableRetireableBeanProxy implements ClasslessProxy, Subtype, EditableRetireableBean
{
  public ClasslessEditableRetireableBeanProxy( IEntityType type )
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
    // Returns null when no subtype has been stored; a non-SubtypeKey value fails the cast with
    // ClassCastException.
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( _type ) );
  }

  @Override
  public void setSubtype( SubtypeKey key )
  {
    setFieldValue( SUBTYPE_DYNPROP.get( _type ), key );
  }

  public Integer getLoadCommandID()
  {
    // The Integer cast likewise fails with ClassCastException if the stored load command value is
    // not an Integer.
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
