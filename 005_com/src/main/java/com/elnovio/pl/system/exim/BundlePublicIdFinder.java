package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A public id finder that will first try to find a public id in a given bundle.
 * If that fails, it will try use a backing finder.
 */
public class BundlePublicIdFinder implements PublicIdFinder {
    private Bundle _bundle;
    private PublicIdFinder _backingFinder;

    /**
     * Constructor for a public id finder that uses the
     * {@link EmptyPublicIdFinder#getFinder() empty public id finder}
     * as a backing public id finder.
     *
     * @param bundle The bundle to look in first.
     * @see EmptyPublicIdFinder#getFinder() the empty public id finder.
     */
    public BundlePublicIdFinder(Bundle bundle) {
        this(bundle, EmptyPublicIdFinder.getFinder());
    }

    /**
     * Constructor for public id finder that uses the given finder
     * as a backing public id finder.
     *
     * @param bundle The bundle to look in first.
     * @param backingFinder The finder to defer to if no id is found in the bundle.
     */
    public BundlePublicIdFinder(Bundle bundle, PublicIdFinder backingFinder) {
        _bundle = bundle;
        _backingFinder = backingFinder;
    }

    /**
     * Attempts to find a public id first in the bundle and then by deferring to the backing
     * finder if no id is found.
     *
     * @param beanClass is used to filter the uniqued public id search.
     * @param publicId the public id to look up.
     *
     * @see PublicIdFinder#findByPublicId(IEntityType, String) for javadoc.
     */
    @Override
    public KeyableBean findByPublicId(IEntityType beanClass, String publicId)
    {
        // Scans every bean in the bundle on each lookup; the first bean of an assignable type with
        // an equal public id wins.
        Iterator i = getBeansFromBundle().iterator();
        while (i.hasNext())
        {
            KeyableBean bean = (KeyableBean)i.next();
            // The type check runs first, so a null publicId throws only once a bean of a matching
            // type is reached.
            if (   TypeUtil.isNominallyOrStructurallyAssignable(beanClass, bean.getIntrinsicType())
                && publicId.equals(bean.getPublicID()) )
            {
                return bean;
            }
        }
        // Reached only when no bundle bean matched.
        return _backingFinder.findByPublicId(beanClass, publicId);    
    }


    /**
     * Will look up all public ids first from the bundle and then from the backing finder.
     * If there are duplicate public ids in different types, beans in the bundle will be returned in
     * favor of beans found in the backing finder.
     *
     * @see PublicIdFinder#findPublicIdKeys(IEntityType, String[]) for javadoc.
     */
    @Override
    public List<PublicIdKey> findPublicIdKeys(IEntityType type, String[] publicIds)
    {
        // Duplicate requested ids collapse into one set entry, so each id yields at most one key
        // from the bundle.
        Set publicIdSet = new HashSet<String>(Arrays.asList(publicIds));

        List publicIdKeys = new ArrayList<PublicIdKey>();

        Iterator i = getBeansFromBundle().iterator();
        while (i.hasNext())
        {
            KeyableBean bean = (KeyableBean)i.next();
            if (   TypeUtil.isNominallyOrStructurallyAssignable(type, bean.getIntrinsicType())
                && publicIdSet.contains(bean.getPublicID()) )
            {
                publicIdKeys.add(new PublicIdKey(bean.getPublicID(), bean.getID()));
                // Removing the id stops a second bundle bean with that id from adding another key,
                // and keeps the id out of the backing lookup.
                publicIdSet.remove(bean.getPublicID());
            }
        }

        // The backing finder sees only ids the bundle did not resolve, and is not called at all
        // when every id was found.
        if (! publicIdSet.isEmpty())
        {
            publicIdKeys.addAll(_backingFinder.findPublicIdKeys(type, (String[]) publicIdSet.toArray(new String[publicIdSet.size()])));
        }

        // Bundle keys come first, then backing keys; the order of the input array is not kept.
        return publicIdKeys;
    }

    /**
     * Gets the bundle associated with this public id finder.
     *
     * @return The bundle associated with this public id finder.
     */
    public Bundle getBundle()
    {
        return _bundle;
    }

    /**
     * Gets the beans from the bundle.  To be used during certain import operations to
     * retrieve beans from the bundle when searching for public ids.
     *
     * @return The beans from the bundle.
     */
    protected Collection getBeansFromBundle() {
        return InternalMethods.asBundleInternal(_bundle).getBeansInBundle();
    }
}
