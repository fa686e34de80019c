/*
 * Matches the elements of an array property on a source bean to those on a target bean by a string
 * identifier that subclasses supply, and syncs each matched pair through the given BeanSyncer. A
 * source element with no match gets a new bean, created in the target's bundle and appended to the
 * target array. The target elements left unmatched are returned to the subclass, which decides
 * whether to keep them or drop them.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractArrayMatchByPublicIdentifierSyncHandler implements SyncHandler {

    /**
     * Key that pairs source and target elements; two elements pair only when this returns equal
     * strings.
     */
    protected abstract String getIdentifier(KeyableBean bean);


    protected Map<String, KeyableBean> mapArrayObjsByPublicIdentifier(Collection<KeyableBean> beans) {
        Map<String, KeyableBean> res = new HashMap<String, KeyableBean>(beans.size());
        for(KeyableBean bean : beans) {
            // A later bean with the same identifier overwrites an earlier one, so when target
            // identifiers are duplicated only the last of them can be matched.
            res.put(getIdentifier(bean), bean);
        }
        return res;
    }

    /**
     * Syncs each source array element onto the target element with the same identifier, creating and adding
     * a new target element where none matches.
     * @return the target elements that no source element matched, keyed by identifier.
     */
    protected Map<String, KeyableBean> syncSourceBeansWithTargetBeans(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
        IArrayPropInfoInternal arrayProp = (IArrayPropInfoInternal) property.asArray();
        Collection<? extends KeyableBean> sourceBeans;

        // An array property is read either as an entity collection or as a raw array wrapped in a
        // fixed-size list, and both shapes are handled for the source and for the target.
        if (arrayProp.isCollection()) {
            sourceBeans = (IEntityCollection<KeyableBean>) source.getFieldValue(arrayProp);
        } else {
            KeyableBean[] vs = (KeyableBean[]) source.getFieldValue(arrayProp);
            sourceBeans = Arrays.asList(vs);
        }

        Collection<KeyableBean> targetBeans;
        Object rawValue = target.getFieldValue(arrayProp);
        Collection<KeyableBean> value;
        if (arrayProp.isCollection()) {
            value = (IEntityCollection<KeyableBean>) rawValue;
        } else {
            KeyableBean[] vs = (KeyableBean[]) rawValue;
            value = Arrays.asList(vs);
        }
        targetBeans = value;
        Map<String,KeyableBean> existingTargetBeansByPublicId = mapArrayObjsByPublicIdentifier(targetBeans);

        for(KeyableBean publicSourceBean : sourceBeans) {
            // This uses remove rather than get so that each target bean pairs with at most one
            // source bean, and the map ends up holding only the unmatched remainder. For example,
            // with target ids {A,B} and source ids {B,C}, B is synced in place, C is created, and
            // {A} is returned.
            KeyableBean privateTargetBean = existingTargetBeansByPublicId.remove(getIdentifier(publicSourceBean));
            if (privateTargetBean == null) {
                // The new element takes the source element's intrinsic type and is attached before
                // the sync, so the sync fills an element that is already part of the target array.
                privateTargetBean = (KeyableBean) target.getBundle().newBeanInstance(publicSourceBean.getEntityIntrinsicType());
                target.addArrayElement(arrayProp, privateTargetBean);
            }

            beanSyncer.sync(privateTargetBean, publicSourceBean);
        }

        return existingTargetBeansByPublicId;
    }
}
