package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.internal.InternalMethods;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A public id finder that will return back the bean for a given public id
 * matched against the elements of a bundle.
 * This implementation maintains an internal map from type and public id to
 * the matching element to avoid linear searches through the bundle contents.
 */
public class CachingBundlePublicIdFinder implements PublicIdFinder {
    /**
     * Beans are stored under their intrinsic type and public id. A lookup matches by key equality,
     * not by type assignability as in BundlePublicIdFinder.
     */
    private Map<PublicIdCacheKey, KeyableBean> _beansByPublicIdCache = new HashMap<PublicIdCacheKey, KeyableBean>();

    /**
     * Constructor for a CachingBundlePublicIdFinder.
     *
     * @param bundle The bundle to take keys from.
     */
    public CachingBundlePublicIdFinder(final Bundle bundle) {
        // Only the beans present at construction are loaded; beans added to the bundle later are
        // found only after addBean.
        for (final KeyableBean bean : InternalMethods.asBundleInternal(bundle).getBeansInBundle()) {
            addBean(bean);
        }
    }

    /**
     * Finds the bean for a given public id and type. Passing in
     * a <code>null</code> type will result in <code>null</code> being returned.
     *
     * @param beanClass The type to match against.
     * @param publicId the public id to look up.
     *
     * @see PublicIdFinder#findByPublicId(IEntityType, String) for javadoc.
     */
    @Override
    public KeyableBean findByPublicId(final IEntityType beanClass, final String publicId) {
        if (beanClass == null) {
            return null;
        }

        final PublicIdCacheKey key = new PublicIdCacheKey(beanClass, publicId);

        return _beansByPublicIdCache.get(key);
    }

    /**
     * Finds the beans for the given types and public ids. Public ids with no
     * matching bean are left out of the result.
     *
     * @param publicIdsByType the public ids to look up, by the type to match against.
     *
     * @see PublicIdFinder#findByPublicId(ImmutableSetMultimap) for javadoc.
     */
    @Override
    public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(final ImmutableSetMultimap<IEntityType, String> publicIdsByType) {
        final ImmutableTable.Builder<IEntityType, String, KeyableBean> beans = ImmutableTable.builder();
        for (final Map.Entry<IEntityType, String> entry : publicIdsByType.entries()) {
            final KeyableBean bean = findByPublicId(entry.getKey(), entry.getValue());
            if (bean != null) {
                beans.put(entry.getKey(), entry.getValue(), bean);
            }
        }
        return beans.build();
    }

    /**
     * Finds the keys for the given public ids and type. Public ids with no
     * matching bean are left out of the result.
     *
     * @param beanClass The type to match against.
     * @param publicIds the public ids to look up.
     */
    public List<PublicIdKey> findPublicIdKeys(final IEntityType beanClass, final String[] publicIds) {
        final List<PublicIdKey> publidIdKeys = new ArrayList<PublicIdKey>();

        // A public id repeated in the input yields a repeated key in the result.
        for (final String publicId : publicIds) {
            final KeyableBean bean = findByPublicId(beanClass, publicId);
            if (bean != null) {
                publidIdKeys.add(new PublicIdKey(publicId, bean.getID()));
            }
        }

        return publidIdKeys;
    }

    /**
     * Adds a bean to the internal map rather than searching for the bean.
     *
     * @param bean The bean to add to the map.
     */
    public void addBean(final KeyableBean bean) {
        final IEntityType type = bean.getIntrinsicType ( );
        // Checked only when assertions are enabled.
        assert type != null;

        final String publicId = bean.getPublicID();

        final PublicIdCacheKey key = new PublicIdCacheKey(type, publicId);

        // A second bean with the same type and public id replaces the first.
        _beansByPublicIdCache.put(key, bean);
    }

    /**
     * Removes a bean from the internal map rather than searching for the bean.
     *
     * @param bean The bean to remove from the map.
     */
    public void removeBean(final KeyableBean bean) {
        final IEntityType type = bean.getIntrinsicType ( );
        assert type != null;

        final String publicId = bean.getPublicID();

        final PublicIdCacheKey key = new PublicIdCacheKey(type, publicId);

        // Removes the entry for this bean's type and public id, even if the map holds a different
        // bean under that key.
        _beansByPublicIdCache.remove(key);
    }
}
