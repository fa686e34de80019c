package com.elnovio.pl.persistence.metadata.validator.entity;

import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.ForeignKeyColumnData;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/***
 *  This validator ensures that there are no cycles in the foreign keys across tables.
 *  Consider the example:
 *  EntityA:
 *          fk name="fieldB" fkentity="EntityB" nullok="false"
 *          fk name="fieldC" fkentity="EntityC" nullok="false"
 *  EntityB:
 *          fk name="fieldA" fkentity="EntityA" nullok="false"
 *  In the above example EntityA.fieldB links to EntityB and EntityB in turn links back (fieldA) to EntityA.
 *
 *  Foreign keys declared on subtypes are followed as if they were declared on the root entity.
 */
public class CyclicGraphValidator implements PostParseEntityValidator
{

  private HashSet<String> _validatedTypes = new HashSet<String>();
  /**
   * Holds the first link of every reported cycle and persists across validate calls. Example:
   * validating EntityA reports EntityA.fieldB => EntityB.fieldA => EntityA and stores
   * EntityA.fieldB. Validating EntityB later follows EntityB.fieldA, then EntityA.fieldB, finds
   * that stored link and adds nothing.
   */
  private HashSet<ForeignKeyColumnData> _linksWithErrors = new HashSet<ForeignKeyColumnData>();

  @Override
  public void validate( @NotNull BaseEntityDataImpl entityToValidate,
                        @NotNull WritableMetadataService writableMetadataService,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Only persistent entities start a search. The two fresh lists hold the root entity names
    // reached so far and the chain of foreign keys followed.
    if ( entityToValidate.isPersistent() )
    {
      checkForCycles( entityToValidate
              , new ArrayList<String>()
              , new ArrayList<ForeignKeyColumnData>()
              , writableMetadataService
              , writableMetadataErrorList );
    }
  }

  /**
   * Works on root entities, so a key declared on any subtype counts as leaving the root. Each root
   * is searched once per walk. Returns true once the walk reaches the starting root again.
   */
  private boolean checkForCycles( @NotNull BaseEntityDataImpl entityToValidate
                                , @NotNull List<String> pathTraversed
                                , @NotNull List<ForeignKeyColumnData> foreignKeysFollowed
                                , @NotNull WritableMetadataService writableMetadataService
                                , @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    boolean cycleFound = false;
    EntityData root = entityToValidate.getRootEntity();
    String rootEntityName = root.getName();
    if( !_validatedTypes.contains(rootEntityName) )
    {
      cycleFound = pathTraversed.contains(rootEntityName);
      if ( cycleFound )
      {
        // Only a cycle that closes back on the entity where the search started is reported. A loop
        // among entities further along is left for when one of those entities is validated itself.
        if ( pathTraversed.get(0).equals(rootEntityName) ) // a cycle has been detected with the current rootEntity
        {
          // generate the error, unless one of the links followed has already been reported
          boolean containsLink = false;
          for ( ForeignKeyColumnData link : foreignKeysFollowed )
          {
            if ( _linksWithErrors.contains(link) )
            {
              containsLink = true;
              break;
            }
          }
          if ( ! containsLink )
          {
            // Recording only the first link is enough: any other entity on the same cycle follows
            // this link on its own path, so its report is suppressed.
            _linksWithErrors.add(foreignKeysFollowed.get(0));
            StringBuilder errorPath = new StringBuilder();
            for ( ForeignKeyColumnData aFksFollowed : foreignKeysFollowed )
            {
              ForeignKeyColumnDataImpl errorFk = (ForeignKeyColumnDataImpl) aFksFollowed;
              errorPath.append(errorFk.getDeclaringType().getName());
              errorPath.append(".");
              errorPath.append(errorFk.getName());
              errorPath.append(" => ");
            }
            // Example result: "EntityA.fieldB => EntityB.fieldA => EntityA".
            errorPath.append(rootEntityName);

            writableMetadataErrorList.add(foreignKeysFollowed.get(0)
                    , "Entity.Metadata.Validation.CycleDetected"
                    , errorPath.toString());
          }
          return cycleFound;
        }
        else // root already reached in this walk, not a cycle through the starting entity; the search goes on
        {
          return false;
        }
      }
      else
      {
        pathTraversed.add(rootEntityName);
        // recursively check the linked entities
        HashSet<ForeignKeyColumnData> foreignKeysVisited = new HashSet<ForeignKeyColumnData>();
        // foreignKeysVisited is shared by the root and all its subtypes, so a key reached more
        // than once in this visit is followed only once.
        cycleFound = checkEntityForCyclicGraph(root
                , pathTraversed
                , foreignKeysFollowed
                , writableMetadataService
                , writableMetadataErrorList
                , false
                , foreignKeysVisited);
        // Subtypes are searched only when the root's own keys found no cycle.
        if ( ! cycleFound )
        {
          // Check subtypes
          for ( EntityData entityData : writableMetadataService.getAllSubtypes(root) )
          {
            cycleFound = checkEntityForCyclicGraph(entityData
                    , pathTraversed
                    , foreignKeysFollowed
                    , writableMetadataService
                    , writableMetadataErrorList
                    , cycleFound
                    , foreignKeysVisited);
          }
        }
      }
    }
    return cycleFound;
  }

  /**
   * Follows only keys that have a target entity, create a constraint and are not bean-to-branch
   * links. The incoming cycleFound is returned unchanged when no such key is followed.
   */
  private boolean checkEntityForCyclicGraph( @NotNull EntityData entityToCheck
          , @NotNull List<String> pathTraversed
          , @NotNull List<ForeignKeyColumnData> foreignKeysFollowed
          , @NotNull WritableMetadataService writableMetadataService
          , @NotNull WritableMetadataErrorList writableMetadataErrorList
          , boolean cycleFound
          , @NotNull HashSet<ForeignKeyColumnData> foreignKeysVisited)
  {
    for ( FieldData fieldData : entityToCheck.getDeclaredFields() )
    {
      if ( fieldData instanceof ForeignKeyColumnData )
      {
        ForeignKeyColumnDataImpl foreignKey = (ForeignKeyColumnDataImpl) fieldData;
        EntityData foreignKeyTargetEntity = foreignKey.getTargetEntity();
        if ( foreignKeyTargetEntity != null
                && foreignKey.createConstraint()
                && !foreignKey.linkFromBeanToBranch()
                && foreignKeysVisited.add(foreignKey) )// eliminate duplicates
        {
          foreignKeysFollowed.add(foreignKey);
          cycleFound = checkForCycles( (BaseEntityDataImpl) foreignKeyTargetEntity
                                     , pathTraversed
                                     , foreignKeysFollowed
                                     , writableMetadataService
                                     , writableMetadataErrorList );
          // The link is popped once its search returns, keeping foreignKeysFollowed in step with
          // the current chain.
          foreignKeysFollowed.remove(foreignKeysFollowed.size() - 1);
        }
      }
    }
    return cycleFound;
  }

}
