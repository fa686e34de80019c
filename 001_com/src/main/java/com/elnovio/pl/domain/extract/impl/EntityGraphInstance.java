package com.elnovio.pl.domain.extract.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a graph of beans that are linked together by foreign keys.
 */
public class EntityGraphInstance {
    /**
     * Each bean is listed under its intrinsic type and every supertype, so a lookup by a supertype
     * also returns beans of its subtypes.
     */
    private Map<IEntityType, List<KeyableBean>> _beans = new HashMap<IEntityType, List<KeyableBean>>();
    /**
     * Keyed by bean id. It is the duplicate check for add and the source of getAllBeans.
     */
    private Map<com.elnovio.commons.entity.Key, KeyableBean> _loadedKey = new HashMap<com.elnovio.commons.entity.Key, KeyableBean>();
    private KeyableBean _root;

    public EntityGraphInstance(KeyableBean root) {
        this._root = root;
        this.add(root);
    }

    public boolean add(KeyableBean bean) {
        // Returns false when the id is already present. The type lists keep the first bean, while
        // this map now holds the one just passed.
        if (_loadedKey.put(bean.getId(), bean) == null) {
            // Walks up until getSupertype returns null. For example, a bean of type B extending A
            // is added to the lists for B and A.
            for (IEntityType type = bean.getEntityIntrinsicType(); type != null; type = (IEntityType) type.getSupertype()) {
                this.fetchListByType(type).add(bean);
            }
            return true;
        }
        return false;
    }

    private List<KeyableBean> fetchListByType(IEntityType type) {
        List<KeyableBean> list = this._beans.get(type);
        if (list == null) {
            list = new ArrayList<KeyableBean>();
            this._beans.put(type, list);
        }
        return list;
    }

    /**
     * @return the root of the graph
     */
    public KeyableBean getRoot() {
        return _root;
    }

    /**
     * Extract finder.  Return beans by root type
     *
     * @param type type of the beans that are being requested; beans of its subtypes
     * in the graph are returned as well
     * @return list of beans by the specified type
     */
    public List<KeyableBean> getBeansByRootType(IEntityType type) {
        final List<KeyableBean> list = this._beans.get(type);
        // Read-only view of the live list, so later adds show through. A type with no beans gives
        // an empty list.
        return (list == null) ? Collections.<KeyableBean>emptyList() : Collections.unmodifiableList(list);
    }

    public List<com.elnovio.commons.entity.Key> getIdsByType(IEntityType type) {
        final List<KeyableBean> beanList = this.getBeansByRootType(type);
        return beanList.isEmpty() ? Collections.<com.elnovio.commons.entity.Key>emptyList() : this.convertToIds(beanList);
    }

    private List<com.elnovio.commons.entity.Key> convertToIds(List<KeyableBean> beanList) {
        final List<com.elnovio.commons.entity.Key> ids = new ArrayList<com.elnovio.commons.entity.Key>(beanList.size());
        for (KeyableBean bean : beanList) {
            ids.add(bean.getId());
        }
        return ids;
    }

    /**
     * Extract finder.  Return all beans in the graph
     *
     * @return collection of all beans in graph
     */
    public Collection<KeyableBean> getAllBeans() {
        // Live view of the map values in HashMap order, one per id.
        return this._loadedKey.values();
    }

    /**
     * Returns the bundle of the root bean.
     *
     * @return the bundle of the root bean
     */
    public EntityBundle getBundle() {
        return this._root.getBundle();
    }

    /**
     * @return list of root entity types for all the types of beans that are in this graph
     */
    public List<IEntityType> getAllRootTypes() {
        // Only types that have at least one bean are keys here.
        final Set<IEntityType> allTypes = _beans.keySet();
        final List<IEntityType> rootTypes = new ArrayList<IEntityType>(allTypes.size());
        for (IEntityType type : allTypes) {
            if (type.getRootType() == type) {
                rootTypes.add(type);
            }
        }
        return rootTypes;
    }
}
