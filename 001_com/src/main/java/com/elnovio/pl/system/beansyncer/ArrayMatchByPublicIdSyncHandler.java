package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

import java.util.Map;

/**
 * Makes the target array follow the source by public ID. Matched elements are synced, missing ones
 * are added, and target elements with no source counterpart are removed.
 */
public class ArrayMatchByPublicIdSyncHandler extends AbstractArrayMatchByPublicIdentifierSyncHandler {
    public static final ArrayMatchByPublicIdSyncHandler INSTANCE = new ArrayMatchByPublicIdSyncHandler();

    /**
     * Protected, so subclasses can supply another identifier.
     */
    protected ArrayMatchByPublicIdSyncHandler() {}

    public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        ArgCheck.isAssignable(property.getClass(), IArrayPropInfoInternal.class, "property");
        Map<String,KeyableBean> existingTargetBeansByPublicId = syncSourceBeansWithTargetBeans(beanSyncer, target, source, property);

        // For each target bean remaining, there was no corresponding source bean.  So remove those beans from the array property.
        // Note, this could result in orphan beans, depending on cascade rules.
        for(KeyableBean privateTargetBean : existingTargetBeansByPublicId.values()) {
            target.removeArrayElement(property.asArray(), privateTargetBean);
        }
    }

    protected String getIdentifier(KeyableBean bean) {
        return bean.getPublicID();
    }
}
