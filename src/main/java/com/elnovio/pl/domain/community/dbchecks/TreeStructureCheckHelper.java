/*
 * Follows each bean's parent link up toward the root, stopping at the first retired ancestor or
 * repeated key, and records that key for getFailureKey. Keys on paths already walked without
 * failure are shared across iterations, so later walks stop early.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Retireable;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TreeStructureCheckHelper
{
  public static final int NO_FAILURE = 0;
  public static final int CYCLE_FOUND = 1;
  public static final int RETIRED_FOUND = 2;

  private Key _failureId = null;

  public int checkForFailures( Iterator iterator, ILinkPropertyInfo linkToParent )
  {
    // Walking the link must stay within one entity type, since each parent is read back through
    // the same link.
    Preconditions.checkArgument( linkToParent.getOwnersType_Entity().equals( linkToParent.getFeatureType() ) &&
        InternalMethods.asILinkPropInfoInternal(linkToParent).isEdgeLink(),
      "linkToParent must be an edge FK property from an entity to the same entity type." );
    _failureId = null;

    // A walk stops on reaching any key here, because its path above was already checked.
    Set checkedKeys = new HashSet();
    while( iterator.hasNext() )
    {
      Retireable childBean = (Retireable)iterator.next();
      Retireable parentBean;
      Set onPathToRoot = new HashSet();
      onPathToRoot.add( childBean.getID() );
      for( parentBean = (Retireable)childBean.getFieldValue( linkToParent );
           parentBean != null && !checkedKeys.contains( parentBean.getID() );
           parentBean = (Retireable)parentBean.getFieldValue( linkToParent ) )
      {
        Key parentId = parentBean.getID();
        if( parentBean.isRetired() )
        {
          _failureId = parentId;
          return RETIRED_FOUND;
        }
        // add returns false for a key already on this path, for example A to B to A.
        if( !onPathToRoot.add( parentId ) )
        {
          _failureId = parentId;
          return CYCLE_FOUND;
        }
      }
      if( childBean.isRetired() )
      {
        // Leaving a retired child unchecked makes a later walk through it report RETIRED_FOUND.
        onPathToRoot.remove( childBean.getID() );
      }
      checkedKeys.addAll( onPathToRoot );
    }
    return NO_FAILURE;
  }

  public Key getFailureKey()
  {
    return _failureId;
  }

}
