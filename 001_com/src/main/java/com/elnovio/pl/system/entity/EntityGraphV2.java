/*
 * Builds a graph of entity types starting from one type and then adds subtypes. From the root it
 * follows each data-model property that refers to the type and adds a node for the other side. It
 * then pulls in any entity type that has an ancestor already in the graph, links each such
 * ancestor node to it, and repeats until a pass adds nothing. Nodes are stored once per type in
 * _types, which keeps cycles finite.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;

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

public class EntityGraphV2 {
    private Map _types;

    public EntityGraphV2(IEntityType entityIntrinsicType) {
        _types = new HashMap();
        buildGraph(entityIntrinsicType);
        // Must run after buildGraph, because it looks for ancestors that are already nodes.
        addChildren();
    }

    private void addChildren() {
        Set all = new HashSet(MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes());
        // Repeats until it reaches a fixed point. Example: with root A, one pass adds subtype B,
        // and B's properties pull in C; C's subtype D only qualifies on the next pass.
        while (addChildren(all))
            ;
    }

    private boolean addChildren(Set candidate) {
        boolean foundNewNode = false;
        for (Iterator iterator = candidate.iterator(); iterator.hasNext();) {
            IEntityType entityType = (IEntityType) iterator.next();
            List parentsInGraph = findParentsInGraph(entityType);
            if (parentsInGraph.isEmpty()) {
                continue;
            }
            foundNewNode = true;
            // Removing a type once it is added means each type joins only once and the candidate
            // set shrinks, so the loop ends.
            iterator.remove();
            Type childType = buildGraph(entityType);
            for (Iterator iterator1 = parentsInGraph.iterator(); iterator1.hasNext();) {
                Type parentType = (Type) iterator1.next();
                parentType.addOrUpdateReference(childType, false);
            }
        }

        return foundNewNode;
    }

    private List findParentsInGraph(IEntityType entityType) {
        List list = new ArrayList();
        // Walks the whole supertype chain, not just the direct parent, and keeps every ancestor
        // that is already a node.
        for (IEntityType parent = (IEntityType) entityType.getSupertype(); parent != null;
             parent = (IEntityType) parent.getSupertype()) {
            Type type = (Type) _types.get(parent);
            if (type != null) {
                list.add(type);
            }
        }

        return list;
    }

    private Type buildGraph(IEntityType entity) {
        Type type = (Type) _types.get(entity);
        if (type == null) {
            type = new Type(entity);
            _types.put(entity, type);
            visitProperties(type);
        }
        return type;
    }

    private void visitProperties(Type type) {
        for (Iterator<IEntityPropInfoInternal> iterator = ((IEntityTypeInternal) type.getEntity())
                .getEntityProperties(); iterator.hasNext();) {
            IEntityPropInfoInternal propertyInfo = iterator.next();
            if (type.getName().equals("entity.Claim")) {
                System.out.println(propertyInfo + " - " + getAssociatedProperties(propertyInfo));
            }
            if (isAReferenceToMe(propertyInfo)) {
                Type from = getTypeFromOtherSide(propertyInfo);
                // The flag passed is whether the property itself is an array.
                type.addOrUpdateReference(from, propertyInfo.isArray());
            }
        }
    }

    /**
     * Only the first associated property decides. An array with an associated property counts. A
     * link counts if its first associated array is a link or is one-to-one. An array without an
     * associated property, or a link with no associated arrays, gives an empty list and so false.
     */
    private boolean isAReferenceToMe(IEntityPropInfoInternal propertyInfo) {
        if (!propertyInfo.isColumnInDMFile()) {
            return false;
        }
        List<? extends IEntityPropertyInfo> associatedProperties = getAssociatedProperties(propertyInfo);
        for (IEntityPropertyInfo association : associatedProperties) {
            if (propertyInfo.isArray()) {
                return true;
            } else if (association != null && (association.isLink() || isOneToOne(association))) {
                return true;
            }
        }
        return false;
    }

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

    private boolean isOneToOne(IEntityPropertyInfo association) {
        return (association.isArray() && association.asArray().isOneToOneArray()) ||
               (association.isLink() && association.asLink().isOneToOneLink());
    }

    private Type getTypeFromOtherSide(IEntityPropertyInfo propertyInfo) {
        IType propertyType = propertyInfo.getFeatureType();
        // Array properties are unwrapped to their component type; the cast assumes the result is
        // an entity type.
        IEntityType entityType = (IEntityType) (propertyType.isArray() ? propertyType.getComponentType() : propertyType);
        return buildGraph(entityType);
    }

    public List getAllEdges() {
        List list = new ArrayList();
        for (Iterator iterator = _types.values().iterator(); iterator.hasNext();) {
            Type type = (Type) iterator.next();
            list.addAll(type.getIncomingReferences());
        }

        return list;
    }

    public Collection getAllEntities() {
        // Returns the map's live key view.
        return _types.keySet();
    }
}
