/*
 * Wraps a plugin in a dynamic proxy that forwards each call and then, when the result is a bean,
 * walks its bean graph and marks new beans as not persisting. Search result beans also hold
 * contact arrays outside the normal graph, so each of those contacts is walked as a root of its
 * own. The entity types the walk may enter are computed once per proxy from all known entity
 * types: those assignable to OverlapTable, plus concrete non-persistent types that are not view
 * entities.
 */
package com.elnovio.pl.domain.contact.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.ContactSearchResult;
import entity.ExtContactSrchResult;
import entity.KeyableBean;
import entity.OverlapTable;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Returns a "proxied plugin" that marks the new beans of every returned bean graph as not persisting,
 * including the contacts held in search results.
 */
class NonPersistentBeanReturningPlugin implements InvocationHandler {

    /**
     * Shared empty array for result beans that hold no extra contacts.
     */
    private static final Contact[] EMPTY_CONTACT_ARRAY = new Contact[]{};

    private final Object _plugin;
    private final IEntityType[] _typesToTraverse;

    public static Object get(Class pluginInterface, Object plugin) {
        // The proxy implements only the given interface and is defined in the plugin's class
        // loader.
        return Proxy.newProxyInstance(plugin.getClass().getClassLoader(),
                new Class[]{pluginInterface},
                new NonPersistentBeanReturningPlugin(plugin));
    }

    private NonPersistentBeanReturningPlugin(Object plugin) {
        _plugin = plugin;
        // Scans every entity type once per proxy and keeps the list for all later calls.
        _typesToTraverse = typesToTraverse();
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final Object result;
        try {
            result = method.invoke(_plugin, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the plugin itself threw.
            throw e.getTargetException();
        }
        // Null and non-bean results are returned unchanged.
        if (result instanceof KeyableBean) {
            markResultsAsNonPersistent((KeyableBean) result);
        }
        return result;
    }

    private void markResultsAsNonPersistent(KeyableBean result) {
        // Marks the result's own graph first, then the graph of each contact held in its results
        // array.
        markContactGraphAsNonPersistent(result);

        for (Contact contact : getHiddenContacts(result)) {
            markContactGraphAsNonPersistent(contact);
        }
    }

    private void markContactGraphAsNonPersistent(KeyableBean graphRoot) {
        MarkAsNonPersistingTraverser markAllAsNonPersistentTraverser = new MarkAsNonPersistingTraverser(graphRoot);
        markAllAsNonPersistentTraverser.traverseIncluding(_typesToTraverse);
    }

    /**
     * Only the two search result types hold such arrays; any other bean yields an empty array.
     */
    private Contact[] getHiddenContacts(KeyableBean resultBean) {
        if (resultBean instanceof ContactSearchResult)
            return ((ContactSearchResult) resultBean).getResults();

        if (resultBean instanceof ExtContactSrchResult)
            return ((ExtContactSrchResult) resultBean).getResults();

        return EMPTY_CONTACT_ARRAY;
    }

    private static class MarkAsNonPersistingTraverser extends BeanGraphTraverser {

        public MarkAsNonPersistingTraverser(KeyableBean rootBean) {
            super(rootBean);
        }

        protected void traversed(KeyableBean bean) {
            // Only new beans are marked; beans that are not new are still walked but left
            // unchanged.
            if (bean.isNew()) {
                InternalMethods.asBeanInternal(bean).markAsNotPersisting();
            }
        }
    }

    private static IEntityType[] typesToTraverse() {
        List<IEntityType> typesToTraverse = Lists.newArrayList();
        for (IEntityType type : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
            // A type is walked if it is assignable to OverlapTable or is a non-persistent entity
            // as defined below.
            if (isStructurallyAssignableToOverlapTable(type) || isNonPersistentEntity(type)) {
                typesToTraverse.add(type);
            }
        }
        return typesToTraverse.toArray(new IEntityType[typesToTraverse.size()]);
    }

    private static boolean isStructurallyAssignableToOverlapTable(IEntityType type) {
        return TypeUtil.isNominallyOrStructurallyAssignable(OverlapTable.TYPE.get(), type);
    }

    private static boolean isNonPersistentEntity(IEntityType type) {
        // All three must hold: not persistent, not an interface and not a view entity.
        return !InternalMethods.asIEntityTypeInternal(type).isPersistent() &&
                !type.isInterface() &&
                !InternalMethods.asIEntityTypeInternal(type).isViewEntity();
    }
}
