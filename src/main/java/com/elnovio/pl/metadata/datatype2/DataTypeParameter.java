package com.elnovio.pl.metadata.datatype2;

import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;

import gw.lang.reflect.IType;

/**
 * A parameter a data type definition declares: its type and whether it must be given.
 */
class DataTypeParameter
{
  private final IType _type;
  private final boolean _required;

  DataTypeParameter( ParameterDefNode parameterDefNode )
  {
    _type = parameterDefNode.getType();
    _required = parameterDefNode.isRequired();
  }

  public IType getType()
  {
    return _type;
  }

  public boolean isRequired()
  {
    return _required;
  }
}
