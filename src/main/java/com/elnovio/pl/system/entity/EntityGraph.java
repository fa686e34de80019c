/*
 * Collects the entity types that reference one top-level type, directly or transitively. The
 * constructor calls buildGraph, which keeps one Type node per type in _types and recursively
 * follows three kinds of edge: types with foreign keys pointing at the node, component types of
 * its array properties, and feature types of properties tied to one-to-one links or arrays. Each
 * edge is recorded on its node through addOrUpdateReference. getContainedEntities runs a separate
 * walk that does not use _types.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEventType;
import gw.lang.reflect.TypeSystem;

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
 * EntityGraph models the relationships between entities in the data model.  An EntityGraph should be constructed
 * pointing to a given "Top-Level" entity.  The entities contained in the graph will be all the entities that contain 
 * or could contain the top-level entity.
 *
 */
public class EntityGraph {
  /**
   * The top-level type that both buildGraph and getContainedEntities start from.
   */
  private IEntityType _type;
  /**
   * Holds one node per type reached by buildGraph, and also acts as the visited set that stops
   * recursion on cycles.
   */
  private Map<IEntityType, Type> _types;

  public EntityGraph(IEntityType entityType) {
    _type = entityType;
    _types = new HashMap<IEntityType, Type>();
    buildGraph(_type);
  }

  /**
   * Returns a new set on each call, always holding the top-level type plus every type reached
   * through array owners and incoming foreign keys.
   */
  public Set<IEntityType> getContainedEntities() {
    Set<IEntityType> retVal = new HashSet<IEntityType>();
    collectType(_type, retVal);
    return retVal;
  }

  private void collectType(IEntityType entityType, Set<IEntityType> visitedTypes) {
    // The visited check stops reference cycles, such as two types linking to each other, from
    // recursing forever.
    if (!visitedTypes.contains(entityType)) {
      visitedTypes.add(entityType);
      IEventType eventType = InternalMethods.asIEntityTypeInternal(entityType).getEventType();
      List<IEntityType> allReferences = new ArrayList<IEntityType>();
      for (IArrayPropInfoInternal arrayPropInfoInternal : arrayReferencesFrom(entityType)) {
        allReferences.add(((IQueryablePropertyInfoDataInternal) arrayPropInfoInternal).getOwnersType_Entity());
      }
      Collection<ForeignKeyNode> links = eventType.getLinksToMe(true);
      for (ForeignKeyNode link : links) {
        IEntityType ownersIntrinsicType = (IEntityType) TypeSystem.getByFullName("entity." + link.getEntityName());
        allReferences.add(ownersIntrinsicType);
      }

      for (IEntityType fromType : allReferences) {
        collectType(fromType, visitedTypes);
      }
    }
  }

  private Type buildGraph(IEntityType entity) {
    Type type = _types.get(entity);
    if (type == null) {
      type = new Type(entity);
      // The node is registered before its edges are collected, so a cycle back to this type
      // returns the existing node instead of recursing again.
      _types.put(entity, type);
      collectLinkTo(type);
      collectArrayFrom(type);
      collectOneToOneTo(type);
    }

    return type;
  }

  /**
   * Adds an edge from the feature type of each property whose associated properties include a
   * one-to-one link or a one-to-one array.
   */
  private void collectOneToOneTo(Type type) {
    IEntityType toEntity = type.getEntity();
    Iterator<IEntityPropertyInfo> iterator = toEntity.getEntityProperties();
    while (iterator.hasNext()) {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal(iterator.next());
      List<? extends IEntityPropInfoInternal> associatedProperties = getAssociatedProperties(info);
      for (IEntityPropInfoInternal associated : associatedProperties) {
        if ((associated.isArray() && InternalMethods.asIEntityPropInfoInternal(associated).asArray().isOneToOneArray()) || (
            associated.isLink() && InternalMethods.asIEntityPropInfoInternal(associated).asLink().isOneToOneLink())) {
          // This runs once per matching associated property, so one property can call
          // addOrUpdateReference more than once for the same pair of nodes.
          Type fromType = buildGraph((IEntityType) info.getFeatureType());
          type.addOrUpdateReference(fromType, false);
        }
      }
    }
  }

  /**
   * @return a sequence of associated properties depending on type of passed in property
   */
  private List<? extends IEntityPropInfoInternal> getAssociatedProperties(IEntityPropInfoInternal property) {
    // A link yields its associated arrays, an array yields its single associated property if it
    // has one, and any other property yields an empty list.
    final List<? extends IEntityPropInfoInternal> result;
    if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
      result = InternalMethods.asIEntityPropInfoInternal(property).asLink().getAssociatedArrays();
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      final IEntityPropInfoInternal associated =
          InternalMethods.asIEntityPropInfoInternal(property).asArray().getAssociatedProperty();
      if (associated == null) {
        result = Collections.emptyList();
      } else {
        result = Collections.singletonList(associated);
      }
    } else {
      result = Collections.emptyList();
    }
    return result;
  }

  private void collectLinkTo(Type type) {
    IEventType eventType = InternalMethods.asIEntityTypeInternal(type.getEntity()).getEventType();
    Collection<ForeignKeyNode> links = eventType.getLinksToMe(true);
    for (ForeignKeyNode link : links) {
      // The foreign key gives a bare entity name, so a name such as Contact is resolved as
      // entity.Contact.
      IEntityType fromTypeEntity = (IEntityType) TypeSystem.getByFullName("entity." + link.getEntityName());
      Type fromType = buildGraph(fromTypeEntity);
      type.addOrUpdateReference(fromType, false);
    }
  }

  private void collectArrayFrom(Type type) {
    for (IArrayPropInfoInternal info : arrayReferencesFrom(type.getEntity())) {
      IEntityType from = info.asArray().getComponentEntityType();
      Type fromType = buildGraph(from);
      // true marks edges found through arrays, while link and one-to-one edges pass false.
      type.addOrUpdateReference(fromType, true);
    }
  }

  /**
   * Only properties from getDMFileProperties are scanned, and each array property is returned in
   * its array form.
   */
  private Collection<IArrayPropInfoInternal> arrayReferencesFrom(IEntityType entityType) {
    List<IArrayPropInfoInternal> list = new ArrayList();
    Iterator<IEntityPropInfoInternal> iterator = InternalMethods.asIEntityTypeInternal(entityType).getDMFileProperties();
    while (iterator.hasNext()) {
      IEntityPropInfoInternal info = iterator.next();
      if (info.isArray()) {
        list.add(info.asArray());
      }
    }
    return list;
  }

  /**
   * Concatenates the incoming references of every node; the order follows HashMap iteration, so it
   * is not stable between runs.
   */
  public List getAllEdges() {
    List<TypeReference> edges = new ArrayList<TypeReference>();
    for (Type type : _types.values()) {
      edges.addAll(type.getIncomingReferences());
    }
    return edges;
  }

  /**
   * Returns a live key-set view of _types, not a copy, so removing from it removes nodes from the
   * graph.
   */
  public Collection getAllEntities() {
    return _types.keySet();
  }
}
