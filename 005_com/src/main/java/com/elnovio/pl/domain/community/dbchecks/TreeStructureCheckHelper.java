package com.elnovio.pl.domain.community.dbchecks;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Retireable;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper class for validating the structure of various entity hierarchies.
 * It checks a set of entities and gives you an indication if cycles or
 * retired entities have been detected.
 *
 */
public class TreeStructureCheckHelper
{

  /**
   * No failure was detected in the tree
   */
  public static final int NO_FAILURE = 0;
  /**
   * A cycle was detected in the hierarchy
   */
  public static final int CYCLE_FOUND = 1;
  /**
   * A retired entity was found in the hierarchy
   */
  public static final int RETIRED_FOUND = 2;

  /**
   * Null until a failure is found. It is reset at the start of every call, so it always reflects
   * only the latest run.
   */
  private Key _failureId = null;

  /**
   * Runs a consistency check on the tree of nodes contained in the entities retrieved
   * from the entity iterator. The property linkToParent is used to determine the parent
   * of each entity instance.
   *
   * The iterator passed in acts as a seed for a set of disjoint trees that make
   * up the entire tree; each entity returned is followed up through its parents
   * until a root or an already checked entity is reached.
   *
   * @param iterator An iterator of Entity instances providing you with the entry points of the
   * hierarchy that you wish to check
   * @param linkToParent A foreign key property on the entities in question that describes the
   * hierarchy. This is a field that points to the parent entity, joining the entities in a
   * hierarchy. Note that this is not a field containing an array of entities.
   * @return One of the following values: NO_FAILURE, CYCLE_FOUND, or RETIRED_FOUND. See
   * the getFailureKey() method for more information on POST conditions if a failure is found
   */
  public int checkForFailures( Iterator iterator, ILinkPropertyInfo linkToParent )
  {
    // The parent link must be an edge foreign key that points back to the same entity type, so
    // that every step of the walk stays within one table.
    Preconditions.checkArgument(
      linkToParent.getOwnersType_Entity().equals( ( IEntityType ) linkToParent.getFeatureType() ) &&
        InternalMethods.asILinkPropInfoInternal( linkToParent ).isEdgeLink(),
      "linkToParent must be an edge FK property from an entity to the same entity type."
      );
    _failureId = null;

    // Holds nodes whose whole path to a root has already been verified. Walks stop there, so each
    // ancestor is walked at most once across all seeds.
    Set<Key> checkedKeys = new HashSet<Key>();

    while( iterator.hasNext() )
    {
      // Every entity from the iterator must implement Retireable, or this cast throws.
      Retireable childBean = ( Retireable ) iterator.next();

      Set<Key> onPathToRoot = new HashSet<Key>();
      // The seed itself is never tested for retirement; only its ancestors are.
      onPathToRoot.add( childBean.getID() );
      Retireable parentBean = ( Retireable ) childBean.getFieldValue( linkToParent );
      while( parentBean != null && !checkedKeys.contains( parentBean.getID() ) )
      {
        Key parentId = parentBean.getID();
        // Retirement is tested before the cycle check, so a retired node that sits on a cycle
        // reports RETIRED_FOUND.
        if ( parentBean.isRetired() )
        {
          _failureId = parentId;
          return RETIRED_FOUND;
        }

        // If add returns false, the node was already seen on this path. With A -> B -> C -> B,
        // seeding at A gives the path {A, B, C}, and the second B fails, so B becomes the failure
        // key.
        if ( !onPathToRoot.add( parentId ) )
        {
          _failureId = parentId;
          return CYCLE_FOUND;
        }
        parentBean = ( Retireable ) parentBean.getFieldValue( linkToParent );
      }
      // Reached only when the walk ended at a root or at a verified node, so the whole path is
      // known to be good.
      if ( childBean.isRetired() )
      {
        onPathToRoot.remove( childBean.getID() );
      }
      checkedKeys.addAll( onPathToRoot );
    }
    return NO_FAILURE;
  }

  /**
   * @return If a failure is detected (checkForFailures returned something other than
   * NO_FAILURE), this method returns the key value of the entity that failed the criteria
   */
  public Key getFailureKey()
  {
    return _failureId;
  }
}
