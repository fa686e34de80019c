/*
 * Effective-dated bean proxy whose entity type is an IEntityType supplied at construction. Subtype
 * and load-command values are read and written by resolving a property info for that type through
 * a DYNPROP holder and passing it to the inherited field-value methods. getBranch, getSlice and
 * getUnsliced expose the inherited untyped branch, slice and unsliced lookups under the EffDated
 * interface.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.entity.Subtype;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Date;

public class ClasslessEffDatedBeanProxy extends EffDatedBeanProxy implements ClasslessProxy, Subtype, EffDated
{

  public ClasslessEffDatedBeanProxy( IEntityType type )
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


  public Integer getLoadCommandID()
  {
    // Property info is looked up from _type each call, so the constructor's type decides which
    // column is read.
    return (Integer) getFieldValue( LOADCOMMANDID_DYNPROP.get( _type ) );
  }

  public void setLoadCommandID( Integer value )
  {
    setFieldValue( LOADCOMMANDID_DYNPROP.get( _type ), value );
  }

  @Override
  public SubtypeKey getSubtype()
  {
    // The cast assumes a SubtypeKey or null is stored; another type raises ClassCastException.
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( _type ) );
  }

  @Override
  public void setSubtype( SubtypeKey key )
  {
    setFieldValue( SUBTYPE_DYNPROP.get( _type ), key );
  }

  /**
   * Adds no logic: the inherited untyped lookup's result is returned directly, and getSlice passes
   * sliceDate through unchanged.
   */
  public EffDatedBranch getBranch()
  {
    return getBranchUntyped();
  }

  public EffDated getSlice( Date sliceDate ) { return getSliceUntyped(sliceDate); }

  public EffDated getUnsliced() { return getUnslicedUntyped(); }



  // *************************************************************************
  // **********         ( Non-persistent Fields )                  ***********
  // *************************************************************************

  private IEntityType _type;

}
