/*
 * Matches column metadata when any of its owning intrinsic types passes
 * TypeUtil.isNominallyOrStructurallyAssignable against the entity type fixed at construction. It
 * is meant for commons-collections filtering.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import org.apache.commons.collections.Predicate;

/**
 * Predicate that checks if a db column is based on a specific type
 */
public class ColumnsForTypePredicate implements Predicate
{
  private IEntityType _type;

  public ColumnsForTypePredicate( IEntityType type)
  {
    this._type = type;
  }

  public boolean evaluate( Object o )
  {
    DBColumnMetadata column = (DBColumnMetadata)o;
    IEntityType[] types = column.getOwnersIntrinsicType();
    // The loop stops at the first passing owner type. An empty array yields false.
    for ( int i=0; i < types.length; i++ )
    {
      IEntityType type = types[i];
      if ( TypeUtil.isNominallyOrStructurallyAssignable( type, _type ) )
      {
        return true;
      }
    }
    return false;
  }
}
