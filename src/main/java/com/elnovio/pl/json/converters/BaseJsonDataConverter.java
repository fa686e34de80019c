/*
 * Base class for JSON data converters that stores one output type and a list of accepted input
 * types and answers type queries from them. Subclasses supply value acceptance and conversion.
 */
package com.elnovio.pl.json.converters;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;

public abstract class BaseJsonDataConverter implements JsonDataConverter
{
  private final IType _outputObjectType;
  private final IType[] _acceptedInputTypes;

  /**
   * The first argument is the type that conversion produces, and every remaining argument is an
   * accepted input. If there are none, canAcceptType always returns false.
   */
  public BaseJsonDataConverter( IType outputObjectType, IType ... acceptedInputTypes )
  {
    _acceptedInputTypes = acceptedInputTypes;
    _outputObjectType = outputObjectType;
  }

  @Override
  public boolean canAcceptType( IType type )
  {
    for( IType acceptedType : _acceptedInputTypes )
    {
      // A type is accepted when any listed type is nominally or structurally assignable from it,
      // so subtypes of an accepted type also pass.
      if( TypeUtil.isNominallyOrStructurallyAssignable( acceptedType, type ) )
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public IType[] getAcceptedTypes()
  {
    return _acceptedInputTypes;
  }

  @Override
  public IType getObjectType()
  {
    return _outputObjectType;
  }
}
