/*
 * Effective-dated branch proxy whose entity type is an IEntityType given at construction.
 * Load-command values are read and written by resolving the property info for that type and
 * calling the inherited field-value methods, and getSlice casts the inherited untyped slice to
 * EffDated. No error message factory is provided.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedErrorMessageFactory;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Date;

public class ClasslessEffDatedBranchProxy extends EffDatedBranchProxy implements ClasslessProxy
{

  public ClasslessEffDatedBranchProxy( IEntityType type )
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
  public EffDatedErrorMessageFactory getErrorMessageFactory()
  {
    // Every call throws, so any code path that asks this proxy for an error message factory fails
    // with UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  public Integer getLoadCommandID()
  {
    return (Integer) getFieldValue( LOADCOMMANDID_DYNPROP.get( _type ) );
  }

  public void setLoadCommandID( Integer value )
  {
    setFieldValue( LOADCOMMANDID_DYNPROP.get( _type ), value );
  }

  /**
   * Unlike the bean proxy, the untyped slice is cast here; a result that is not EffDated throws
   * ClassCastException.
   */
  public EffDated getSlice( Date sliceDate ) { return (EffDated) getSliceUntyped(sliceDate); }


  // *************************************************************************
  // **********         ( Non-persistent Fields )                  ***********
  // *************************************************************************

  private IEntityType _type;

}
