/*
 * Array sync by public ID that only adds and updates elements. Each source element is synced onto
 * the target element with the same public ID, or onto a new element. Target elements with no match
 * stay in the array.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

/**
 * Syncs public ID'd beans which may be in an unordered array.  Does not delete unmatched array elements
 */
public class AdditiveArrayMatchByPublicIdSyncHandler extends AbstractArrayMatchByPublicIdentifierSyncHandler {

    /**
     * Shared instance; the private constructor stops any other instance from being created.
     */
    public static AdditiveArrayMatchByPublicIdSyncHandler INSTANCE = new AdditiveArrayMatchByPublicIdSyncHandler();

    private AdditiveArrayMatchByPublicIdSyncHandler() {}

    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        // Rejects property infos that are not array infos before the base class casts them. The
        // returned map of unmatched target beans is ignored, which is what leaves those beans in
        // place.
        ArgCheck.isAssignable(property.getClass(), IArrayPropInfoInternal.class, "property");
        syncSourceBeansWithTargetBeans(beanSyncer, target, source, property);
    }
    
    protected String getIdentifier(KeyableBean bean) {
        return bean.getPublicID();
    }

}
