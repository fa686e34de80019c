package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of {@link Type}s indexed by entity type, representing
 * a graph.  Each Type contains graph edge information pointing towards other
 * Types (i.e. the other end of a t1 -> t2 foreign key relationship).
 */
public class EntityGraphV2
{
  /**
   * Maps each IEntityType to its single Type node. Because a type gets at most one node,
   * buildGraph can stop when it meets a reference cycle.
   */
  private Map _types = new HashMap();

  public EntityGraphV2( IEntityType entityIntrinsicType )
  {
    // The reachable graph must exist before addChildren runs, because a subtype joins only when
    // one of its supertypes is already a node.
    buildGraph( entityIntrinsicType );
    addChildren();
  }

  /**
   * Pulls in every entity subtype whose supertype chain reaches a node already in the graph.
   */
  private void addChildren()
  {
    // Copied into a local mutable set because each pass removes the types it adds.
    Set<IEntityType> all = new HashSet<IEntityType>( MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes() );
    // repeat until a pass adds no further subtypes to the graph
    while( addChildren( all ) )
    {
    }
  }

  /**
   * Runs one pass over the candidates and returns true if any type was added. A type added in this
   * pass can make its own subtypes eligible, but set iteration order is arbitrary, so those may
   * already have been skipped. That is why the caller repeats passes.
   */
  private boolean addChildren( Set<IEntityType> candidate )
  {
    boolean foundNewNode = false;
    for( Iterator<IEntityType> iterator = candidate.iterator(); iterator.hasNext(); )
    {
      IEntityType entityType = iterator.next();

      List parentsInGraph = findParentsInGraph( entityType );
      if( parentsInGraph.isEmpty() )
      {
        continue;
      }

      foundNewNode = true;

      // Without this removal every later pass would find the same parents again, always report a
      // new node and never end.
      iterator.remove();

      Type childType = buildGraph( entityType );
      for( Iterator iterator1 = parentsInGraph.iterator(); iterator1.hasNext(); )
      {
        Type parentType = (Type) iterator1.next();
        // Every supertype in the graph gets an edge to the subtype, not just the nearest one.
        parentType.addOrUpdateReference( childType, false );
      }
    }
    return foundNewNode;
  }

  /**
   * Walks the whole supertype chain. An ancestor with no node is skipped rather than ending the
   * walk. The result is empty when no ancestor is in the graph.
   */
  private List findParentsInGraph( IEntityType entityType )
  {
    List list = new ArrayList();
    for( IEntityType parent = entityType.getSupertype_Entity(); parent != null; parent = parent.getSupertype_Entity() )
    {
      Type type = (Type) _types.get( parent );
      if( type == null )
      {
        continue;
      }

      list.add( type );
    }
    return list;
  }

  /**
   * Adds the Type for the given entity to the graph, if not already there, and follows
   * its references via the IEntityPropertyInfo interface.
   *
   * @param entity A Type representing a bean type
   * @return the {@link Type} for the entity
   */
  private Type buildGraph( IEntityType entity )
  {
    Type type = (Type) _types.get( entity );
    if( type == null )
    {
      type = new Type( entity );
      // Registered before visiting properties so a reference cycle back to this entity finds the
      // node instead of recursing without end.
      _types.put( entity, type );

      visitProperties( type );
    }
    return type;
  }

  /**
   * Finds and adds all table references going "back towards me" from the supplied table.  In other words if
   * any tables that have foreign key references to this one then those also added.  This is required to build
   * a bi-directional graph where edges represent foreign key relationships.
   *
   * @param type A {@link Type}
   */
  private void visitProperties( Type type )
  {
    for( Iterator<? extends IEntityPropertyInfo> iterator = type.getEntity().getEntityProperties(); iterator.hasNext(); )
    {
      IEntityPropInfoInternal propertyInfo = InternalMethods.asIEntityPropInfoInternal( iterator.next() );

      if( type.getName().equals( "entity.Claim" ) )
      {
        System.out.println( propertyInfo + " - " + getAssociatedProperties( propertyInfo ) );
      }

      if( isAReferenceToMe( propertyInfo ) )
      {
        // May recurse into buildGraph and grow the graph while this entity's properties are still
        // being visited.
        Type from = getTypeFromOtherSide( propertyInfo );
        type.addOrUpdateReference( from, propertyInfo.isArray() );
      }
    }
  }

  /**
   * Arrays count when they have an associated property. Links count when an associated array is
   * itself a link or one-to-one. Anything failing isNonDenormColumnOrArrayOrLink never counts.
   */
  private boolean isAReferenceToMe( IEntityPropInfoInternal propertyInfo )
  {
    if( !propertyInfo.isNonDenormColumnOrArrayOrLink() )
    {
      return false;
    }

    List<? extends IEntityPropertyInfo> associatedProperties = getAssociatedProperties( propertyInfo );
    // An empty association list falls through to false, so an array without an associated property
    // is not a reference.
    for( IEntityPropertyInfo association : associatedProperties )
    {
      //--> if I am an array, then I always belong to my association.
      if( propertyInfo.isArray() )
      {
        return true;
      }
      else
      {
        //--> a link only counts if the other side is a link or a one to one
        if( association != null &&
            (InternalMethods.asIQueryablePropertyInfoInternal( association ).isLink() || isOneToOne( association )) )
        {
          return true;
        }
      }
    }
    return false;
  }

  private List<? extends IEntityPropertyInfo> getAssociatedProperties( IEntityPropertyInfo property )
  {
    List<? extends IEntityPropertyInfo> result;

      //--> link - the arrays on the other side associated with it (if any)
      if( InternalMethods.asIQueryablePropertyInfoInternal( property ).isLink() )
      {
        result = InternalMethods.asIEntityPropInfoInternal( property ).asLink().getAssociatedArrays();
      }

      //--> array - its associated property (if any)
      else if( InternalMethods.asIQueryablePropertyInfoInternal( property ).isArray() )
      {
        IEntityPropertyInfo associated = InternalMethods.asIEntityPropInfoInternal( property ).asArray().getAssociatedProperty();

        if( associated == null )
        {
          result = Collections.emptyList();
        }
        else
        {
          result = Collections.singletonList( associated );
        }
      }
      else
      {
        result = Collections.emptyList();
      }
    return result;
  }

  private boolean isOneToOne( IEntityPropertyInfo association )
  {
    return (InternalMethods.asIQueryablePropertyInfoInternal( association ).isArray() &&
            InternalMethods.asIEntityPropInfoInternal( association ).asArray().isOneToOneArray()) ||
           (InternalMethods.asIQueryablePropertyInfoInternal( association ).isLink() &&
            InternalMethods.asIEntityPropInfoInternal( association ).asLink().isOneToOneLink());
  }

  /**
   * Returns the other end of the relationship defined by the supported propertyInfo.  For example if take
   * an array that points to a foreign key (i.e. points from parent to child) then the other side is the
   * parent side of this relationship
   *
   * @param propertyInfo property info for an array or field with a foreign key
   * @return the Type on the other side of this relationship
   */
  private Type getTypeFromOtherSide( IEntityPropertyInfo propertyInfo )
  {
    IType propertyType = propertyInfo.getFeatureType();
    // Arrays resolve to their component type, and the cast expects an entity type either way.
    IType type = propertyType.isArray() ? propertyType.getComponentType() : propertyType;
    IEntityType entityType = (IEntityType) type;
    return buildGraph( entityType );
  }

  /**
   * Builds up a list of the incoming references of every type in the graph
   * @return A mutable list of references
   */
  public List getAllEdges()
  {
    // A new list on each call, so callers can modify it without changing the graph.
    List list = new ArrayList();
    for( Iterator iterator = _types.values().iterator(); iterator.hasNext(); )
    {
      Type type = (Type) iterator.next();
      list.addAll( type.getIncomingReferences() );
    }
    return list;
  }

  public Collection getAllEntities()
  {
    // A live view of the map's keys, not a copy.
    return _types.keySet();
  }
}
