/*
 * Builds a graph of entity types reachable from a root type. The constructor visits the root and,
 * recursively, the types that link to it by foreign key, the component types of its arrays, and
 * the types of properties whose associated side is one-to-one. Each type gets one node in _types,
 * so cycles end. getAllEdges gathers every node's incoming references, and getAllEntities returns
 * the visited types. getContainedEntities runs its own walk over referencing types with a fresh
 * visited set, independent of the built graph.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;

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

public class EntityGraph {
    private IEntityType _type;
    private Map<IEntityType, Type> _types;

    public EntityGraph(IEntityType type) {
        _type = type;
        _types = new HashMap<IEntityType, Type>();
        // The whole graph is built here, so the getters only read _types afterwards.
        buildGraph(_type);
    }

    public Set<IEntityType> getContainedEntities() {
        Set<IEntityType> retVal = new HashSet<IEntityType>();
        collectType(_type, retVal);
        return retVal;
    }

    private void collectType(IEntityType entityType, Set<IEntityType> visitedTypes) {
        // The visited check stops recursion on cyclic references and makes each type appear once
        // in the result.
        if (visitedTypes.contains(entityType)) {  // don't visit again
            return;
        }
        visitedTypes.add(entityType);

        IEventType eventType = entityType.getEventType();
        List<IEntityType> allReferences = new ArrayList<IEntityType>();
        for (IArrayPropInfoInternal arrayPropInfoInternal : arrayReferencesFrom(entityType)) {
            // Uses the owner type of each array property found on the entity.
            IEntityType fromType = arrayPropInfoInternal.getOwnersType();
            allReferences.add(fromType);
        }
        Collection<ForeignKeyNode> links = eventType.getLinksToMe(true);
        for (ForeignKeyNode link : links) {
            // Turns the linking entity's name into a type by adding the entity prefix and looking
            // it up in the type system.
            IEntityType ownersIntrinsicType = (IEntityType)
                    TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_PREFIX + link.getEntityName());
            allReferences.add(ownersIntrinsicType);
        }

        for (IEntityType fromType : allReferences) {
            collectType(fromType, visitedTypes);
        }
    }

    private Type buildGraph(IEntityType entity) {
        Type type = _types.get(entity);
        if (type == null) {
            type = new Type(entity);
            // The node is registered before its references are collected, so a cycle finds it
            // instead of recursing. Example: if A links to B and B links to A, buildGraph(A)
            // registers A, reaches buildGraph(B), and B's lookup of A returns the existing node.
            _types.put(entity, type);
            collectLinkTo(type);
            collectArrayFrom(type);
            collectOneToOneTo(type);
        }
        return type;
    }

    private void collectOneToOneTo(Type type) {
        IEntityType toEntity = type.getEntity();
        Iterator<IEntityPropInfoInternal> iterator = ((IEntityTypeInternal) toEntity).getEntityProperties();
        while (iterator.hasNext()) {
            IEntityPropertyInfo info = iterator.next();

            List<? extends IEntityPropertyInfo> associatedProperties = getAssociatedProperties(info);

            for (IEntityPropertyInfo associated : associatedProperties) {
                // A reference is added for each associated property that is a one-to-one array or
                // link, so one property can trigger several calls.
                if ((associated.isArray() && associated.asArray().isOneToOneArray()) ||
                    (associated.isLink() && associated.asLink().isOneToOneLink())) {
                    // The cast assumes the property's feature type is an entity type.
                    Type fromType = buildGraph((IEntityType) info.getFeatureType());
                    type.addOrUpdateReference(fromType, false);
                }
            }
        }
    }

    /**
     * A link yields its associated arrays, an array yields its associated property if there is
     * one, and anything else yields an empty list.
     */
    private List<? extends IEntityPropertyInfo> getAssociatedProperties(IEntityPropertyInfo property) {
        List<? extends IEntityPropertyInfo> result;
        if (property.isLink()) {
            result = property.asLink().getAssociatedArrays();
        } else if (property.isArray()) {
            IEntityPropertyInfo associated = property.asArray().getAssociatedProperty();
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
        IEventType eventType = type.getEntity().getEventType();
        Collection<ForeignKeyNode> links = eventType.getLinksToMe(true);
        for (ForeignKeyNode link : links) {
            IEntityType fromTypeEntity = (IEntityType)
                    TypeSystem.getByFullName(CarbonEntityTypeLoader.ENTITY_PREFIX + link.getEntityName());
            Type fromType = buildGraph(fromTypeEntity);
            // Link references are passed false; array references are passed true.
            type.addOrUpdateReference(fromType, false);
        }
    }

    private void collectArrayFrom(Type type) {
        for (IArrayPropInfoInternal info : arrayReferencesFrom(type.getEntity())) {
            IEntityType from = info.asArray().getComponentEntityType();
            Type fromType = buildGraph(from);
            type.addOrUpdateReference(fromType, true);
        }
    }

    private Collection<IArrayPropInfoInternal> arrayReferencesFrom(IEntityType entityType) {
        List<IArrayPropInfoInternal> list = new ArrayList<IArrayPropInfoInternal>();
        // Only properties defined in the data model file are scanned, and only the arrays among
        // them are kept.
        Iterator iterator = ((IEntityTypeInternal)entityType).getDMFileProperties();
        while (iterator.hasNext()) {
                IEntityPropInfoInternal info = (IEntityPropInfoInternal) iterator.next();
                if (info.isArray()) {
                    list.add(info.asArray());
                }
            }
        return list;
    }

    public List getAllEdges() {
        List<TypeReference> edges = new ArrayList<TypeReference>();
        for (Type type : _types.values()) {
            edges.addAll(type.getIncomingReferences());
        }
        return edges;
    }

    public Collection getAllEntities() {
        // Returns the map's live key view rather than a copy.
        return _types.keySet();
    }


}
