/*
 * Holds the owning typelist of a typecode or a typefilter, taken once at construction, so category
 * validators can work with either source through one type.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;

public class TypelistContainer
{
  private final TypelistData _owner;

  public TypelistContainer( TypecodeDataImpl typecodeData )
  {
    _owner = typecodeData.getOwner();
  }

  public TypelistContainer( TypefilterDataImpl typeFilterData )
  {
    _owner = typeFilterData.getOwner();
  }
  public TypelistData getOwner()
  {
    return _owner;
  }
}
