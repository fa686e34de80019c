package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.List;

/**
 * An implementation that finds public ids via the core finder, bypassing the
 * cache when looking up a single bean by public id.
 */
public class CacheBypassingPublicIdFinderImpl implements PublicIdFinder {
    /**
     * Finds a bean by public id without using the cache.
     *
     * @see PublicIdFinder#findByPublicId(IEntityType, String) for javadoc.
     */
    @Override
    public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
        // Only this single-bean lookup bypasses the cache.
        return PLDependencies.getCoreFinder().baseFindByPublicIdByPassingCache(beanClass, publicId);
    }

    /**
     * Finds public id keys through the core finder.
     *
     * @see PublicIdFinder#findPublicIdKeys(IEntityType, String[]) for javadoc.
     */
    @Override
    public List<PublicIdKey> findPublicIdKeys(IEntityType beanClass, String[] publicIds) {
        // Bulk key lookup goes through the core finder's ordinary call, not a cache-bypassing one.
        return PLDependencies.getCoreFinder().baseFindPublicIdKeys(beanClass, publicIds);
    }
}
